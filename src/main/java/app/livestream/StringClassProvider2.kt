/*
 * Zero-argument singleton yielding String::class every time it runs.
 */
package app.livestream

import kotlin.reflect.KClass

object StringClassProvider2 : () -> KClass<*> {
    override fun invoke(): KClass<*> = String::class
}
