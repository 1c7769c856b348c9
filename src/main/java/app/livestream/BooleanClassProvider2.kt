/*
 * Stateless singleton function returning Boolean's KClass on each call.
 */
package app.livestream

import kotlin.reflect.KClass

object BooleanClassProvider2 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Boolean::class
}
