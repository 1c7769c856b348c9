/*
 * Returns whatever snapshot gives for the player view in args[0], passing it through unchanged.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class TakePlayerSnapshot : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0] as TencentLivePlayerView
        return player.snapshot()
    }
}
