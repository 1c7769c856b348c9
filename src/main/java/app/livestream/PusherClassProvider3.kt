/*
 * Returns TencentLivePusherView::class when invoked; no state is kept here.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider3 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
