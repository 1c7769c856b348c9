/*
 * Returns Int::class when invoked; no state is kept here.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider6 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
