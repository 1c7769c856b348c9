/*
 * Zero-argument singleton that hands back Int::class on every call.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider9 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
