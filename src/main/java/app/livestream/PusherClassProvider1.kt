/*
 * Returns the pusher view's KClass; a stateless zero-argument singleton.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider1 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
