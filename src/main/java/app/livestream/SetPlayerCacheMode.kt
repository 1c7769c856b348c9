/*
 * Forwards args[1] as an Int mode to setCacheMode on the player in args[0], returning its result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class SetPlayerCacheMode : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val mode = (args[1] as Number).toInt()
        val player = args[0] as TencentLivePlayerView
        return player.setCacheMode(mode)
    }
}
