/*
 * Casts args[1] to Boolean before args[0], so a bad flag fails first; returns setEncoderMirror's
 * result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class SetEncoderMirror : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val mirror = args[1] as Boolean
        val pusher = args[0] as TencentLivePusherView
        return pusher.setEncoderMirror(mirror)
    }
}
