/*
 * Invokes startScreenCapture on the pusher view in args[0]; extra array entries are ignored.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class StartScreenCapture : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val pusher = args[0] as TencentLivePusherView
        return pusher.startScreenCapture()
    }
}
