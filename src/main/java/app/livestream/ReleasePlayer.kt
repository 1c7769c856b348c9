/*
 * Calls release on the player view from args[0], returning Unit rather than a value.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class ReleasePlayer : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0] as TencentLivePlayerView
        player.release()
        return Unit
    }
}
