/*
 * Casts args[1] to String as the push URL, then returns the pusher's startPush result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class StartPush : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val rtmpUrl = args[1] as String
        val pusher = args[0] as TencentLivePusherView
        return pusher.startPush(rtmpUrl)
    }
}
