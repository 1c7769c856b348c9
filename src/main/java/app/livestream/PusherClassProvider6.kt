/*
 * Stateless singleton supplying the pusher view's KClass on each call.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider6 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
