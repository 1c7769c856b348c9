// Stand-in for Tencent's live streaming SDK (com.tencent.live2): the SDK-wide settings.
package com.tencent.live2

object V2TXLivePremier {
    open class V2TXLivePremierObserver

    var currentUserId: String? = null
        private set
    var currentLogConfig = V2TXLiveDef.V2TXLiveLogConfig()
        private set
    var currentObserver: V2TXLivePremierObserver? = null
        private set

    fun setUserId(userId: String) {
        currentUserId = userId
    }

    /**
     * Only stored here; the real SDK applies it to its log output.
     */
    fun setLogConfig(config: V2TXLiveDef.V2TXLiveLogConfig) {
        currentLogConfig = config
    }

    fun setObserver(observer: V2TXLivePremierObserver?) {
        currentObserver = observer
    }
}
