// Stand-in for the Expo modules runtime: the functions a module offers JS.
package I5

import Q5.W_2
import Q5.b_2

/** An async function; JS awaits what its body returns. */
open class s_2(val name: String, private val args: Array<out b_2?>, private val body: (Array<Any?>) -> Any?) {
    /** An async function whose body settles the promise it receives. */
    constructor(name: String, args: Array<out b_2?>, body: v6.p_2) :
        this(name, args, { values -> A5.p_2(name).also { body.w(values, it) }.outcome() })

    /** Converts the JS values to the argument types, then runs the body. */
    fun call(values: List<Any?>): Any? {
        require(values.size <= args.size) { "$name takes ${args.size} arguments, got ${values.size}" }
        val converted = Array(args.size) { i ->
            val type = args[i]!!
            require(i < values.size || type.type.isMarkedNullable) { "$name: argument ${i + 1} is missing" }
            type.convert(values.getOrNull(i))
        }
        return body(converted)
    }
}

class h_2(name: String, args: Array<out b_2?>, body: (Array<Any?>) -> Any?) : s_2(name, args, body)

class i_2(name: String, args: Array<out b_2?>, body: (Array<Any?>) -> Any?) : s_2(name, args, body)

class j_2(name: String, args: Array<out b_2?>, body: (Array<Any?>) -> Any?) : s_2(name, args, body)

class l_2(name: String, args: Array<out b_2?>, body: (Array<Any?>) -> Any?) : s_2(name, args, body)

class n_2(name: String, args: Array<out b_2?>, body: (Array<Any?>) -> Any?) : s_2(name, args, body)

/** A sync function; JS gets its result at once. */
class r_2(name: String, args: Array<out b_2?>, val returnType: W_2?, body: (Array<Any?>) -> Any?) :
    s_2(name, args, body)
