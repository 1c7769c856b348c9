/*
 * Returns Int's KClass when invoked; this singleton holds no state.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider2 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
