package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView

class EnableVolumeEvaluation : (Array<Any?>) -> Any? {
    override fun invoke(args: Array<Any?>): Any? {
        val player = args[0]
        // Large Long intervals wrap: 2147483648 becomes -2147483648.
        val intervalMs = (args[1] as Number).toInt()
        val view = player as TencentLivePlayerView
        return view.enableVolumeEvaluation(intervalMs)
    }
}
