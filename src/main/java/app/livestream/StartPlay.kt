package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class StartPlay : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0]
        // Must be a String; passing null throws instead of reaching startPlay.
        val playUrl = args[1] as String
        val view = player as TencentLivePlayerView
        return view.startPlay(playUrl)
    }
}
