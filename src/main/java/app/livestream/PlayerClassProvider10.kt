/*
 * Zero-argument singleton that yields TencentLivePlayerView::class on every call.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider10 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
