/*
 * Zero-argument function object whose every call yields the player class.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider5 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
