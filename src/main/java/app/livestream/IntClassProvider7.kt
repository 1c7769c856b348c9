/*
 * Stateless singleton function supplying Int's KClass on each call.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider7 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
