/*
 * Converts args[1] to Int, so 3L or 3.0 both become 3, then returns setAudioQuality's result from
 * the pusher.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView

class SetAudioQuality : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val audioQuality = (args[1] as Number).toInt()
        val pusher = args[0] as TencentLivePusherView
        return pusher.setAudioQuality(audioQuality)
    }
}
