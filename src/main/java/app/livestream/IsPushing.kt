/*
 * Returns isPushing from the pusher view in args[0]; other types throw ClassCastException.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class IsPushing : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val pusher = args[0] as TencentLivePusherView
        return pusher.isPushing()
    }
}
