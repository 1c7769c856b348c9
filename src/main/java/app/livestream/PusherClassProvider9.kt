/*
 * Each call of this singleton returns TencentLivePusherView's KClass unchanged.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider9 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
