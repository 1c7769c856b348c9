/*
 * Returns the pusher view class every time this singleton runs.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider7 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
