// Stand-in for the Expo modules runtime: a module property JS reads.
package L5

import I5.r_2

class j_2(val name: String) {
    var getter: r_2? = null
        private set

    fun b(getter: r_2) {
        this.getter = getter
    }
}
