/*
 * Stateless function object giving back the pusher view class reference.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider4 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
