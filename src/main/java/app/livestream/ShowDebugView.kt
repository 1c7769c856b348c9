package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class ShowDebugView : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0]
        // Strict Boolean cast; a string such as "true" throws ClassCastException.
        val show = args[1] as Boolean
        val view = player as TencentLivePlayerView
        view.showDebugView(show)
        return Unit
    }
}
