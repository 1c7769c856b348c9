/*
 * Each invoke of this singleton returns the KClass for Int.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider8 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
