/*
 * Each invoke of this singleton returns the pusher view class.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePusherView
import kotlin.reflect.KClass

object PusherClassProvider12 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePusherView::class
}
