/*
 * Zero-argument singleton that returns Int::class each time it runs.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider10 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
