/*
 * Calls stopScreenCapture on args[0] cast to the pusher view and returns that call's value.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class StopScreenCapture : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val pusher = args[0] as TencentLivePusherView
        return pusher.stopScreenCapture()
    }
}
