package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class SetPlayerRenderRotation : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0]
        // Negative doubles truncate toward zero: -90.5 becomes rotation -90.
        val rotation = (args[1] as Number).toInt()
        val view = player as TencentLivePlayerView
        return view.setRenderRotation(rotation)
    }
}
