/*
 * Requires a String in args[1]; passes it as the play URL and returns startPlay's result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class StartPlay : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val playUrl = args[1] as String
        val player = args[0] as TencentLivePlayerView
        return player.startPlay(playUrl)
    }
}
