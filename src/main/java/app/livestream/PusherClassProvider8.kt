/*
 * Function object with no state, yielding the pusher view's KClass.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider8 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
