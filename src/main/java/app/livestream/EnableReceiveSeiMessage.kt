/*
 * Unpacks a player, a Boolean flag and a numeric payload type from args (indices 0, 1, 2), then
 * returns enableReceiveSeiMessage's result.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class EnableReceiveSeiMessage : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val enable = args[1] as Boolean
        val payloadType = (args[2] as Number).toInt()
        val player = args[0] as TencentLivePlayerView
        return player.enableReceiveSeiMessage(enable, payloadType)
    }
}
