package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class SetRenderFillMode : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0]
        // Doubles truncate toward zero here, so 1.99 becomes mode 1.
        val mode = (args[1] as Number).toInt()
        val view = player as TencentLivePlayerView
        return view.setRenderFillMode(mode)
    }
}
