// Stand-in for the Expo modules runtime: the promise an async function with a promise receives.
package A5

class p_2(private val function: String) {
    private var settled = false
    private var value: Any? = null
    private var error: Throwable? = null

    fun resolve(value: Any?) = settle(value, null)

    fun reject(code: String, message: String?, cause: Throwable?) =
        settle(null, IllegalStateException("$code: $message", cause))

    private fun settle(value: Any?, error: Throwable?) {
        check(!settled) { "$function: the promise is already settled" }
        settled = true
        this.value = value
        this.error = error
    }

    /** What the JS await receives: the value, or the rejection thrown. */
    fun outcome(): Any? {
        check(settled) { "$function: the promise was never settled" }
        error?.let { throw it }
        return value
    }
}
