/*
 * Zero-argument function object whose every call yields Int::class.
 */
package app.livestream

import kotlin.reflect.KClass

object IntClassProvider5 : () -> KClass<*> {
    override fun invoke(): KClass<*> = Int::class
}
