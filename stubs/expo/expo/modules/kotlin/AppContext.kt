// Stand-in for the Expo modules runtime: the app context that loads the modules, and the host's
// side of it (calls by name with JS values, views, and the events JS receives).
package expo.modules.kotlin

import K5.c_2
import K5.e_2
import android.content.Context
import expo.modules.kotlin.views.ExpoView

class AppContext(private val context: Context, modules: List<c_2>) {
    /** Receives every event JS would: its source (module or view name), name and body. */
    var listener: ((source: String, name: String, body: Map<String, Any?>?) -> Unit)? = null

    private val definitions = LinkedHashMap<c_2, e_2>()

    init {
        for (module in modules) {
            module.appContext = this
            definitions[module] = module.d()
        }
        definitions.values.forEach { it.listeners[G5.e_2.MODULE_CREATE]?.body?.invoke() }
    }

    /** The app's Android context. */
    fun u(): Context? = context

    fun destroy() = definitions.values.forEach { it.listeners[G5.e_2.MODULE_DESTROY]?.body?.invoke() }

    internal fun nameOf(module: c_2) = definitions.getValue(module).name

    internal fun emit(source: String, name: String, body: Map<String, Any?>?) {
        listener?.invoke(source, name, body)
    }

    private fun module(name: String) =
        definitions.values.find { it.name == name } ?: throw IllegalArgumentException("No module named $name")

    /** Calls a module function by name, as JS does; a failed call throws its error. */
    fun call(module: String, function: String, vararg args: Any?): Any? {
        val definition = module(module)
        val target = definition.functions[function] ?: throw IllegalArgumentException("$module has no function $function")
        return target.call(args.toList())
    }

    fun property(module: String, property: String): Any? {
        val target = module(module).properties[property]?.getter
            ?: throw IllegalArgumentException("$module has no property $property")
        return target.call(emptyList())
    }

    private fun views() = definitions.values.flatMap { it.views }

    /** Creates a registered view by the name of its class. */
    fun createView(name: String): ExpoView {
        val view = views().find { it.type.simpleName == name } ?: throw IllegalArgumentException("No view named $name")
        return view.create(context, this)
    }

    /** Calls a view function, the view first. */
    fun callView(view: ExpoView, function: String, vararg args: Any?): Any? {
        val definition = views().find { it.type.isInstance(view) } ?: throw IllegalArgumentException("${view.javaClass.simpleName} is not registered")
        val target = definition.functions[function]
            ?: throw IllegalArgumentException("${view.javaClass.simpleName} has no function $function")
        return target.call(listOf(view) + args)
    }
}
