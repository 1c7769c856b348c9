/*
 * Returns TencentLivePlayerView::class when invoked; no state is kept here.
 */
package app.livestream

import com.melvotor.tencent.live.TencentLivePlayerView
import kotlin.reflect.KClass

object PlayerClassProvider6 : () -> KClass<*> {
    override fun invoke(): KClass<*> = TencentLivePlayerView::class
}
