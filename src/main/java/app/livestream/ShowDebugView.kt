/*
 * Calls showDebugView with the Boolean in args[1] on the player in args[0], then returns Unit.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class ShowDebugView : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val show = args[1] as Boolean
        val player = args[0] as TencentLivePlayerView
        player.showDebugView(show)
        return Unit
    }
}
