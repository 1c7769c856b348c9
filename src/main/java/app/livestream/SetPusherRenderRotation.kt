/*
 * Pusher in args[0], numeric rotation in args[1] truncated via toInt; returns the pusher's
 * setRenderRotation result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class SetPusherRenderRotation : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val rotation = (args[1] as Number).toInt()
        val pusher = args[0] as TencentLivePusherView
        return pusher.setRenderRotation(rotation)
    }
}
