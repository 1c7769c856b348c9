// Stand-in for the Expo modules runtime: argument and return types, converting what JS passes.
package Q5

import kotlin.reflect.KClass

/** An argument's Kotlin type: its class, whether it may be null, and the provider of its full type. */
class O_2(val classifier: KClass<*>, val isMarkedNullable: Boolean, val kTypeProvider: () -> Any?)

/** An argument type: turns a JS value into what the function body casts to. */
class b_2(val type: O_2, private val converters: Map<KClass<*>, (Any) -> Any?>) {
    fun convert(value: Any?): Any? {
        val name = type.classifier.simpleName
        if (value == null) {
            require(type.isMarkedNullable) { "Cannot pass null to a non-null $name argument" }
            return null
        }
        if (type.classifier.javaObjectType.isInstance(value)) return value
        return converters[type.classifier]?.invoke(value)
            ?: throw IllegalArgumentException("Cannot convert ${value.javaClass.simpleName} '$value' to $name")
    }
}

/** Argument types made ready, by class and nullability. */
object d_2 {
    private val types = HashMap<Pair<KClass<*>, Boolean>, b_2>()

    fun a() = types
}

/** A function's return type. */
class W_2(val type: KClass<*>)

/** Return types made ready, by class. */
object X_2 {
    private val types = HashMap<KClass<*>, W_2>()

    fun a() = types
}
