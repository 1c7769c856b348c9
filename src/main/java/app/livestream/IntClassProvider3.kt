/*
 * Stateless function object giving back Int::class on every invoke.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider3 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
