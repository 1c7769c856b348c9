package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class SetEncoderMirror : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val pusher = args[0]
        // Must be a real Boolean; numbers 0 or 1 throw ClassCastException.
        val mirror = args[1] as Boolean
        val view = pusher as TencentLivePusherView
        return view.setEncoderMirror(mirror)
    }
}
