/*
 * Singleton with no fields; each call returns Int's KClass.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider4 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
