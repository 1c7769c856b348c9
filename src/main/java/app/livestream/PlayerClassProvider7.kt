/*
 * Stateless singleton supplying the player view's KClass on each call.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider7 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
