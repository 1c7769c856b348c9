/*
 * Returns stopPush's result for the pusher in args[0], needing only that element.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class StopPush : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val pusher = args[0] as TencentLivePusherView
        return pusher.stopPush()
    }
}
