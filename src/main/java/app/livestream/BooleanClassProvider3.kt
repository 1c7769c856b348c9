/*
 * Zero-argument singleton that yields Boolean::class every time it runs.
 */
package app.livestream

import kotlin.reflect.KClass

object BooleanClassProvider3 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Boolean::class
}
