/*
 * Stateless singleton function yielding Int's KClass on every call.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider1 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
