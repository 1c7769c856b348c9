// Stand-in for the Expo modules runtime: Kotlin's function types under the shrinker's names.
package v6

/** A function of no argument (invoke). */
interface a_2 : () -> Any?

/** A function of one argument. */
interface l_2 {
    fun b(o: Any?): Any?
}

/** A function of two arguments. */
interface p_2 {
    fun w(o: Any?, o1: Any?): Any?
}
