/*
 * Calls release on the pusher view from args[0] and hands back Unit.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class ReleasePusher : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val pusher = args[0] as TencentLivePusherView
        pusher.release()
        return Unit
    }
}
