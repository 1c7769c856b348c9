/*
 * Zero-argument singleton handing back the player view class every call.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider9 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
