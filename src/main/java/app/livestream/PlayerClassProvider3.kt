/*
 * Stateless function object giving back the player view class reference.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider3 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
