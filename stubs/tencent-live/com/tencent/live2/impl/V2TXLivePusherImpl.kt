// Stand-in for Tencent's live streaming SDK: a pusher that keeps its state and answers its observer
// at once, on the calling thread; it captures and sends nothing.
package com.tencent.live2.impl

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.live2.V2TXLiveDef
import com.tencent.live2.V2TXLiveDef.V2TXLivePushStatus
import com.tencent.live2.V2TXLivePusher
import com.tencent.live2.V2TXLivePusherObserver
import com.tencent.rtmp.ui.TXCloudVideoView

class V2TXLivePusherImpl(context: Context, val mode: V2TXLiveDef.V2TXLiveMode) : V2TXLivePusher {
    override val deviceManager = TXDeviceManager()
    private var observer: V2TXLivePusherObserver? = null
    var renderView: TXCloudVideoView? = null
        private set
    var url: String? = null
        private set
    var pushing = false
        private set
    var camera = false
        private set
    var microphone = false
        private set
    var screenCapture = false
        private set
    var virtualCamera: Bitmap? = null
        private set
    var videoQuality: V2TXLiveDef.V2TXLiveVideoEncoderParam? = null
        private set
    var audioQuality = V2TXLiveDef.V2TXLiveAudioQuality.V2TXLiveAudioQualityDefault
        private set
    var encoderMirror = false
        private set
    var renderMirror = V2TXLiveDef.V2TXLiveMirrorType.V2TXLiveMirrorTypeAuto
        private set
    var rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0
        private set
    var debugView = false
        private set
    var released = false
        private set

    override fun setObserver(observer: V2TXLivePusherObserver?) {
        this.observer = observer
    }

    override fun setRenderView(view: TXCloudVideoView) {
        renderView = view
        view.source = this
    }

    override fun release() {
        pushing = false
        camera = false
        microphone = false
        screenCapture = false
        virtualCamera = null
        released = true
    }

    override fun startCamera(frontCamera: Boolean): Int {
        // Only a flag; the real pusher opens the camera and previews it in the render view.
        camera = true
        deviceManager.switchCamera(frontCamera)
        return 0
    }

    override fun stopCamera(): Int {
        camera = false
        return 0
    }

    override fun startMicrophone(): Int {
        microphone = true
        return 0
    }

    override fun stopMicrophone(): Int {
        microphone = false
        return 0
    }

    override fun startScreenCapture(): Int {
        screenCapture = true
        return 0
    }

    override fun stopScreenCapture(): Int {
        screenCapture = false
        return 0
    }

    override fun startVirtualCamera(image: Bitmap): Int {
        // Only kept; the real pusher sends this image as its video.
        virtualCamera = image
        return 0
    }

    override fun stopVirtualCamera(): Int {
        virtualCamera = null
        return 0
    }

    override fun startPush(url: String): Int {
        val scheme = if (mode == V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTMP) "rtmp://" else "trtc://"
        if (!url.startsWith(scheme)) {
            observer?.onError(ERROR_INVALID_PARAMETER, "a ${mode.name} push needs a $scheme url: $url", Bundle())
            return ERROR_INVALID_PARAMETER
        }
        this.url = url
        pushing = true
        // No server is contacted, so both updates arrive before startPush returns; the real pusher
        // reports ConnectSuccess only once the server has taken the stream.
        observer?.onPushStatusUpdate(V2TXLivePushStatus.V2TXLivePushStatusConnecting, "connecting", Bundle())
        observer?.onPushStatusUpdate(V2TXLivePushStatus.V2TXLivePushStatusConnectSuccess, "connected", Bundle())
        if (!camera && !screenCapture && virtualCamera == null) {
            observer?.onWarning(WARNING_NO_VIDEO_SOURCE, "pushing with no camera, screen or virtual camera", Bundle())
        }
        return 0
    }

    override fun stopPush(): Int {
        pushing = false
        observer?.onPushStatusUpdate(V2TXLivePushStatus.V2TXLivePushStatusDisconnected, "disconnected", Bundle())
        return 0
    }

    override fun isPushing() = if (pushing) 1 else 0

    override fun setVideoQuality(param: V2TXLiveDef.V2TXLiveVideoEncoderParam): Int {
        videoQuality = param
        return 0
    }

    override fun setAudioQuality(quality: V2TXLiveDef.V2TXLiveAudioQuality): Int {
        audioQuality = quality
        return 0
    }

    override fun setEncoderMirror(mirror: Boolean): Int {
        encoderMirror = mirror
        return 0
    }

    override fun setRenderMirror(type: V2TXLiveDef.V2TXLiveMirrorType): Int {
        renderMirror = type
        return 0
    }

    override fun setRenderRotation(rotation: V2TXLiveDef.V2TXLiveRotation): Int {
        this.rotation = rotation
        return 0
    }

    override fun showDebugView(show: Boolean) {
        debugView = show
    }

    private companion object {
        const val ERROR_INVALID_PARAMETER = -2
        const val WARNING_NO_VIDEO_SOURCE = 1101
    }
}
