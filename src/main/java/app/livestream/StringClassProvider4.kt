/*
 * Function object with no fields, giving back String::class on every call.
 */
package app.livestream

import kotlin.reflect.KClass

object StringClassProvider4 : () -> KClass<*> {
    override fun invoke(): KClass<*> = String::class
}
