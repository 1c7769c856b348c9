package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class EnableReceiveSeiMessage : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0]
        val enable = args[1] as Boolean
        // Three args required; payloadType is truncated by toInt, so 5.0 becomes 5.
        val payloadType = (args[2] as Number).toInt()
        val view = player as TencentLivePlayerView
        return view.enableReceiveSeiMessage(enable, payloadType)
    }
}
