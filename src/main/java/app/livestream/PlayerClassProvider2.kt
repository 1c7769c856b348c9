/*
 * Returns the player view's KClass each time; holds no state.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider2 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
