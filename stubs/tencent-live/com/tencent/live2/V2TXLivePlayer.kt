// Stand-in for Tencent's live streaming SDK (com.tencent.live2): the live player and its observer.
package com.tencent.live2

import android.graphics.Bitmap
import android.os.Bundle
import com.tencent.rtmp.ui.TXCloudVideoView

interface V2TXLivePlayer {
    fun setObserver(observer: V2TXLivePlayerObserver?)
    fun setRenderView(view: TXCloudVideoView)
    fun startLivePlay(url: String): Int
    fun stopPlay(): Int
    fun isPlaying(): Int
    fun pauseVideo(): Int
    fun resumeVideo(): Int
    fun pauseAudio(): Int
    fun resumeAudio(): Int
    fun setRenderFillMode(mode: V2TXLiveDef.V2TXLiveFillMode): Int
    fun setRenderRotation(rotation: V2TXLiveDef.V2TXLiveRotation): Int
    fun setPlayoutVolume(volume: Int): Int
    fun setCacheParams(minTime: Float, maxTime: Float): Int
    fun enableVolumeEvaluation(intervalMs: Int): Int
    fun enableReceiveSeiMessage(enable: Boolean, payloadType: Int): Int
    fun showDebugView(show: Boolean)
    fun snapshot(): Int
}

/**
 * Unlike the SDK's player observer, which also has callbacks such as onStatisticsUpdate, this stub
 * declares only these, so overriding any other one does not compile.
 */
abstract class V2TXLivePlayerObserver {
    open fun onError(player: V2TXLivePlayer, code: Int, msg: String, extraInfo: Bundle) {}
    open fun onWarning(player: V2TXLivePlayer, code: Int, msg: String, extraInfo: Bundle) {}
    open fun onConnected(player: V2TXLivePlayer, extraInfo: Bundle) {}
    open fun onVideoLoading(player: V2TXLivePlayer, extraInfo: Bundle) {}
    open fun onVideoPlaying(player: V2TXLivePlayer, firstPlay: Boolean, extraInfo: Bundle) {}
    open fun onVideoResolutionChanged(player: V2TXLivePlayer, width: Int, height: Int) {}
    open fun onAudioLoading(player: V2TXLivePlayer, extraInfo: Bundle) {}
    open fun onAudioPlaying(player: V2TXLivePlayer, firstPlay: Boolean, extraInfo: Bundle) {}
    open fun onPlayoutVolumeUpdate(player: V2TXLivePlayer, volume: Int) {}
    open fun onReceiveSeiMessage(player: V2TXLivePlayer, payloadType: Int, data: ByteArray) {}
    open fun onRenderVideoFrame(player: V2TXLivePlayer, frame: V2TXLiveDef.V2TXLiveVideoFrame) {}
    open fun onSnapshotComplete(player: V2TXLivePlayer, image: Bitmap) {}
}
