// Stand-in for Tencent's live streaming SDK (com.tencent.live2): the live pusher and its observer.
package com.tencent.live2

import android.graphics.Bitmap
import android.os.Bundle
import com.tencent.liteav.device.TXDeviceManager
import com.tencent.rtmp.ui.TXCloudVideoView

interface V2TXLivePusher {
    val deviceManager: TXDeviceManager
    fun setObserver(observer: V2TXLivePusherObserver?)
    fun setRenderView(view: TXCloudVideoView)
    fun release()
    fun startCamera(frontCamera: Boolean): Int
    fun stopCamera(): Int
    fun startMicrophone(): Int
    fun stopMicrophone(): Int
    fun startScreenCapture(): Int
    fun stopScreenCapture(): Int
    fun startVirtualCamera(image: Bitmap): Int
    fun stopVirtualCamera(): Int
    fun startPush(url: String): Int
    fun stopPush(): Int
    fun isPushing(): Int
    fun setVideoQuality(param: V2TXLiveDef.V2TXLiveVideoEncoderParam): Int
    fun setAudioQuality(quality: V2TXLiveDef.V2TXLiveAudioQuality): Int
    fun setEncoderMirror(mirror: Boolean): Int
    fun setRenderMirror(type: V2TXLiveDef.V2TXLiveMirrorType): Int
    fun setRenderRotation(rotation: V2TXLiveDef.V2TXLiveRotation): Int
    fun showDebugView(show: Boolean)
}

/**
 * Unlike the SDK's observer, which also offers callbacks such as onMicrophoneVolumeUpdate and
 * onStatisticsUpdate, this stub declares only these three.
 */
abstract class V2TXLivePusherObserver {
    open fun onError(code: Int, msg: String, extraInfo: Bundle) {}
    open fun onWarning(code: Int, msg: String, extraInfo: Bundle) {}
    open fun onPushStatusUpdate(status: V2TXLiveDef.V2TXLivePushStatus, msg: String, extraInfo: Bundle) {}
}
