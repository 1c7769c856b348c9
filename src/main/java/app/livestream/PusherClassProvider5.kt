/*
 * Zero-argument singleton handing back the pusher view KClass each time.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider5 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
