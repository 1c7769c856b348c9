// Stand-in for Tencent's live streaming SDK: the pusher's camera side.
package com.tencent.liteav.device

class TXDeviceManager {
    var isFrontCamera = true
        private set

    fun switchCamera(frontCamera: Boolean): Int {
        isFrontCamera = frontCamera
        return 0
    }
}
