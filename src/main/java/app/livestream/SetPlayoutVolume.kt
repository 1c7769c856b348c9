/*
 * Hands the numeric args[1], narrowed with toInt, to the player's setPlayoutVolume and returns its
 * result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class SetPlayoutVolume : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val volume = (args[1] as Number).toInt()
        val player = args[0] as TencentLivePlayerView
        return player.setPlayoutVolume(volume)
    }
}
