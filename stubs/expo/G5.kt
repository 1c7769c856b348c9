// Stand-in for the Expo modules runtime: module life-cycle events and their listeners.
package G5

enum class e_2 { MODULE_CREATE, MODULE_DESTROY }

class a_2(val event: e_2, val body: () -> Unit)
