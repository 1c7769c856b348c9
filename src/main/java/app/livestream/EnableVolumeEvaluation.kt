/*
 * Passes args[1], any Number truncated to Int (2.9 becomes 2), to enableVolumeEvaluation on the
 * player in args[0].
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class EnableVolumeEvaluation : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val intervalMs = (args[1] as Number).toInt()
        val player = args[0] as TencentLivePlayerView
        return player.enableVolumeEvaluation(intervalMs)
    }
}
