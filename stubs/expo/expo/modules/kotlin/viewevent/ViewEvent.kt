// Stand-in for the Expo modules runtime: view events, each named after its property.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

fun ExpoView.createViewEvent() = ViewEventDelegate()

class ViewEventDelegate {
    operator fun getValue(view: ExpoView, property: KProperty<*>) = ViewEventCallback(view, property.name)
}

/** Calling it sends the event from its view to JS. */
class ViewEventCallback(private val view: ExpoView, private val name: String) {
    operator fun invoke(body: Map<String, Any?>) = view.appContext.emit(view.javaClass.simpleName, name, body)
}
