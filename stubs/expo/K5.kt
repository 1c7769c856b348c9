// Stand-in for the Expo modules runtime: the module base, its definition and the definition builder.
package K5

import android.content.Context
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KClass

/** A module: the runtime builds its definition and hands it its AppContext. */
abstract class c_2 {
    internal lateinit var appContext: AppContext

    abstract fun d(): e_2

    fun e(): AppContext = appContext

    /** Sends an event to JS. */
    fun k(name: String, body: Map<String, Any?>?) = appContext.emit(appContext.nameOf(this), name, body)
}

/** A view the module registers: created with the Android context and the AppContext. */
class ViewDefinition(
    val type: KClass<out ExpoView>,
    val create: (Context, AppContext) -> ExpoView,
    val events: List<String>,
    val functions: Map<String, I5.s_2>,
)

/** The built definition the runtime reads. */
class e_2(
    val name: String,
    val events: List<String>,
    val listeners: Map<G5.e_2, G5.a_2>,
    val properties: Map<String, L5.j_2>,
    val functions: Map<String, I5.s_2>,
    val views: List<ViewDefinition>,
)

/** JS numbers arrive as Double: an Int argument takes their whole part. */
private val converters: Map<KClass<*>, (Any) -> Any?> = mapOf(Int::class to { value -> (value as? Number)?.toInt() })

class d_2(module: c_2) {
    private var name = module.javaClass.simpleName
    private val events = mutableListOf<String>()
    private val listeners = mutableMapOf<G5.e_2, G5.a_2>()
    private val properties = mutableMapOf<String, L5.j_2>()
    private val functions = mutableMapOf<String, I5.s_2>()
    private val views = mutableListOf<ViewDefinition>()

    fun t(name: String) {
        this.name = name
    }

    fun g(vararg events: String) {
        this.events += events
    }

    fun w() = listeners

    fun q() = properties

    /** Functions by name: async ones, and sync ones (I5.r_2). */
    fun n() = functions

    fun o() = converters

    /** Registers a view; each function takes the view as its first argument. */
    fun <T : ExpoView> view(type: KClass<T>, create: (Context, AppContext) -> T, events: Array<String>, vararg functions: I5.s_2) {
        views += ViewDefinition(type, create, events.toList(), functions.associateBy { it.name })
    }

    fun u() = e_2(name, events.toList(), listeners.toMap(), properties.toMap(), functions.toMap(), views.toList())
}
