/*
 * Singleton with no fields; every call yields the pusher's KClass.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider2 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
