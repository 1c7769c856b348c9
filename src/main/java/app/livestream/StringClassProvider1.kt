/*
 * Stateless singleton function that returns String's KClass on each call.
 */
package app.livestream

import kotlin.reflect.KClass

object StringClassProvider1 : () -> KClass<*> {
    override fun invoke(): KClass<*> = String::class
}
