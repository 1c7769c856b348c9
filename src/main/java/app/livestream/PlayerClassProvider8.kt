/*
 * Each invoke of this singleton returns the player view's KClass.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider8 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
