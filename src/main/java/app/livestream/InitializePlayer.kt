/*
 * Calls initialize on the player view in args[0], then returns Unit to the caller.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class InitializePlayer : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0] as TencentLivePlayerView
        player.initialize()
        return Unit
    }
}
