package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class SetPlayerCacheMode : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0]
        // Any Number works here; toInt truncates fractions, so 2.9 becomes 2.
        val mode = (args[1] as Number).toInt()
        val view = player as TencentLivePlayerView
        return view.setCacheMode(mode)
    }
}
