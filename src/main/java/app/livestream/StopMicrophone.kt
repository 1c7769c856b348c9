/*
 * Returns the result of stopMicrophone on the pusher from args[0]; later elements go unread.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class StopMicrophone : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val pusher = args[0] as TencentLivePusherView
        return pusher.stopMicrophone()
    }
}
