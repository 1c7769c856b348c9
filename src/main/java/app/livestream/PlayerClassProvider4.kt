/*
 * Singleton with no fields; each invoke returns the player view KClass.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider4 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
