// Stand-in for Tencent's live streaming SDK: a player that keeps its state and answers its observer
// at once, on the calling thread; it decodes and shows nothing.
package com.tencent.live2.impl

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLivePlayer
import com.tencent.live2.V2TXLivePlayerObserver
import com.tencent.rtmp.ui.TXCloudVideoView

class V2TXLivePlayerImpl(context: Context) : V2TXLivePlayer {
    private var observer: V2TXLivePlayerObserver? = null
    var renderView: TXCloudVideoView? = null
        private set
    var url: String? = null
        private set
    var playing = false
        private set
    var videoPaused = false
        private set
    var audioPaused = false
        private set
    var volume = 100
        private set
    var fillMode = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill
        private set
    var rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0
        private set
    var cacheParams = 1.0f to 5.0f
        private set
    var volumeInterval = 0
        private set
    var seiPayloadType: Int? = null
        private set
    var debugView = false
        private set

    override fun setObserver(observer: V2TXLivePlayerObserver?) {
        this.observer = observer
    }

    override fun setRenderView(view: TXCloudVideoView) {
        renderView = view
        view.source = this
    }

    override fun startLivePlay(url: String): Int {
        val scheme = url.substringBefore("://", "").lowercase()
        if (scheme !in PLAYABLE_SCHEMES) {
            observer?.onError(this, ERROR_INVALID_PARAMETER, "unsupported stream url: $url", Bundle())
            return ERROR_INVALID_PARAMETER
        }
        this.url = url
        playing = true
        // No stream is opened, so even an unreachable url reports connected and playing; the real
        // player reaches these events only after loading the stream, and reports failures through
        // onError.
        observer?.onConnected(this, Bundle())
        observer?.onVideoLoading(this, Bundle())
        observer?.onVideoPlaying(this, true, Bundle())
        observer?.onAudioPlaying(this, true, Bundle())
        return 0
    }

    override fun stopPlay(): Int {
        playing = false
        return 0
    }

    override fun isPlaying() = if (playing) 1 else 0

    override fun pauseVideo(): Int {
        videoPaused = true
        return 0
    }

    override fun resumeVideo(): Int {
        videoPaused = false
        return 0
    }

    override fun pauseAudio(): Int {
        audioPaused = true
        return 0
    }

    override fun resumeAudio(): Int {
        audioPaused = false
        return 0
    }

    override fun setRenderFillMode(mode: V2TXLiveDef.V2TXLiveFillMode): Int {
        fillMode = mode
        return 0
    }

    override fun setRenderRotation(rotation: V2TXLiveDef.V2TXLiveRotation): Int {
        this.rotation = rotation
        return 0
    }

    override fun setPlayoutVolume(volume: Int): Int {
        this.volume = volume.coerceIn(0, 100)
        if (this.volume != volume) {
            observer?.onWarning(this, WARNING_VOLUME_CLAMPED, "volume $volume clamped to ${this.volume}", Bundle())
        }
        return 0
    }

    override fun setCacheParams(minTime: Float, maxTime: Float): Int {
        cacheParams = minTime to maxTime
        return 0
    }

    override fun enableVolumeEvaluation(intervalMs: Int): Int {
        volumeInterval = intervalMs
        if (intervalMs > 0 && playing) {
            // One update, sent now, carrying the set volume; the real player repeats the update
            // every intervalMs with the measured level.
            observer?.onPlayoutVolumeUpdate(this, if (audioPaused) 0 else volume)
        }
        return 0
    }

    override fun enableReceiveSeiMessage(enable: Boolean, payloadType: Int): Int {
        seiPayloadType = if (enable) payloadType else null
        return 0
    }

    override fun showDebugView(show: Boolean) {
        debugView = show
    }

    override fun snapshot(): Int {
        if (!playing) return ERROR_REFUSED
        val view = renderView
        // A blank picture the size of the render view, at least 1x1; the real snapshot holds the
        // current video frame.
        val image = Bitmap.createBitmap(maxOf(view?.width ?: 1, 1), maxOf(view?.height ?: 1, 1), Bitmap.Config.ARGB_8888)
        observer?.onSnapshotComplete(this, image)
        return 0
    }

    private companion object {
        val PLAYABLE_SCHEMES = setOf("rtmp", "http", "https", "webrtc", "trtc")
        const val ERROR_INVALID_PARAMETER = -2
        const val ERROR_REFUSED = -3
        const val WARNING_VOLUME_CLAMPED = 2001
    }
}
