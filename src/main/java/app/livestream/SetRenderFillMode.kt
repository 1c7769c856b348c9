/*
 * Passes args[1] as an Int fill mode to the player view's setRenderFillMode, returning its result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class SetRenderFillMode : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val mode = (args[1] as Number).toInt()
        val player = args[0] as TencentLivePlayerView
        return player.setRenderFillMode(mode)
    }
}
