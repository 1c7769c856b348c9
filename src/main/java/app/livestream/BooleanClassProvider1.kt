/*
 * Supplies Boolean's KClass when invoked, as a zero-argument function object.
 */
package app.livestream

import kotlin.reflect.KClass

object BooleanClassProvider1 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Boolean::class
}
