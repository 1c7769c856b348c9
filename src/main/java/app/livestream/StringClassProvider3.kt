/*
 * Returns String's KClass when invoked; this singleton keeps no state.
 */
package app.livestream

import kotlin.reflect.KClass

object StringClassProvider3 : () -> KClass<*> {
    override fun invoke(): KClass<*> = String::class
}
