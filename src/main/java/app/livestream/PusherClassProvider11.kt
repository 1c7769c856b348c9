/*
 * Zero-argument function object that returns the pusher view's KClass.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider11 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
