/*
 * Reads a mirror type number from args[1], converts it to Int, and returns the pusher's
 * setRenderMirror result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class SetPusherRenderMirror : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val mirrorType = (args[1] as Number).toInt()
        val pusher = args[0] as TencentLivePusherView
        return pusher.setRenderMirror(mirrorType)
    }
}
