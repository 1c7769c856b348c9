/*
 * Truncates the numeric args[1] to Int, e.g. 270.5 to 270, and returns the player's
 * setRenderRotation result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class SetPlayerRenderRotation : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val rotation = (args[1] as Number).toInt()
        val player = args[0] as TencentLivePlayerView
        return player.setRenderRotation(rotation)
    }
}
