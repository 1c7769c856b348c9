// Stand-in for Tencent's live streaming SDK (com.tencent.live2): the types the project names.
package com.tencent.live2

import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoResolution
import com.tencent.live2.V2TXLiveDef.V2TXLiveVideoResolutionMode

class V2TXLiveDef {
    class V2TXLiveLogConfig {
        var enableConsole = true
        var enableObserver = false
    }

    /**
     * Empty here; the real SDK's video frame carries the picture data and its size.
     */
    class V2TXLiveVideoFrame

    enum class V2TXLiveFillMode { V2TXLiveFillModeFill, V2TXLiveFillModeFit, V2TXLiveFillModeScaleFill }

    enum class V2TXLiveRotation { V2TXLiveRotation0, V2TXLiveRotation90, V2TXLiveRotation180, V2TXLiveRotation270 }

    enum class V2TXLivePushStatus {
        V2TXLivePushStatusDisconnected,
        V2TXLivePushStatusConnecting,
        V2TXLivePushStatusConnectSuccess,
        V2TXLivePushStatusReconnecting,
    }

    enum class V2TXLiveMode { TXLiveMode_RTMP, TXLiveMode_RTC }

    enum class V2TXLiveAudioQuality { V2TXLiveAudioQualitySpeech, V2TXLiveAudioQualityDefault, V2TXLiveAudioQualityMusic }

    enum class V2TXLiveMirrorType { V2TXLiveMirrorTypeAuto, V2TXLiveMirrorTypeEnable, V2TXLiveMirrorTypeDisable }

    enum class V2TXLiveVideoResolution {
        V2TXLiveVideoResolution160x160,
        V2TXLiveVideoResolution270x270,
        V2TXLiveVideoResolution480x480,
        V2TXLiveVideoResolution320x240,
        V2TXLiveVideoResolution480x360,
        V2TXLiveVideoResolution640x480,
        V2TXLiveVideoResolution320x180,
        V2TXLiveVideoResolution480x270,
        V2TXLiveVideoResolution640x360,
        V2TXLiveVideoResolution960x540,
        V2TXLiveVideoResolution1280x720,
        V2TXLiveVideoResolution1920x1080,
    }

    enum class V2TXLiveVideoResolutionMode { V2TXLiveVideoResolutionModeLandscape, V2TXLiveVideoResolutionModePortrait }

    /**
     * Only resolution and its mode here; the real parameter also carries frame rate and bitrates.
     */
    class V2TXLiveVideoEncoderParam(val videoResolution: V2TXLiveVideoResolution) {
        var videoResolutionMode = V2TXLiveVideoResolutionMode.V2TXLiveVideoResolutionModePortrait
    }
}
