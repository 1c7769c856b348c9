package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class SetPusherRenderMirror : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val pusher = args[0]
        // Converted before the view cast, so a bad value fails first.
        val mirrorType = (args[1] as Number).toInt()
        val view = pusher as TencentLivePusherView
        return view.setRenderMirror(mirrorType)
    }
}
