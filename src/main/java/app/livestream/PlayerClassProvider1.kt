/*
 * Stateless singleton function returning the player view's KClass when called.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider1 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
