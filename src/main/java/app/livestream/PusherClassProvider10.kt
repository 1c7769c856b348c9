/*
 * Stateless singleton function yielding TencentLivePusherView::class on every call.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider10 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
