// The example host: does JavaScript's part under Robolectric and no more. It starts MainActivity as
// Android does, runs a file of calls in order and prints each call, its result or error, the events
// JS receives and what the WeChat app stand-in receives. Neither a test nor part of the app.
import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import app.livestream.MainActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import expo.modules.kotlin.views.ExpoView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import wechat.app.WeChatApp
import java.io.File
import kotlin.system.exitProcess

/**
 * The runner supplies Android classes under Robolectric. main hands this class to JUnitCore, so
 * run executes as its one test and reads the calls file path from the "calls" system property that
 * main sets.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * Installed before MainActivity is built. Its receive() queue and received list are what
     * startActivities and printReceived read after every call.
     */
    private lateinit var weChat: WeChatApp
    /**
     * Reassigned when WeChatApp's intents start a new MainActivity, so later lines go to that
     * activity's appContext.
     */
    private lateinit var activity: ActivityController<MainActivity>
    /**
     * Views keyed by a line's owner word, such as "TencentLivePusherView". A later line with the
     * same owner reuses the view, and "detach" removes the entry so the next call creates a new
     * view.
     */
    private val views = mutableMapOf<String, ExpoView>()
    /**
     * Count of weChat.received entries already printed. printReceived prints only the entries
     * after it.
     */
    private var printed = 0

    @Test
    fun run() {
        weChat = WeChatApp(RuntimeEnvironment.getApplication()).install()
        activity = start(MainActivity::class.java, Intent())
        // Each line is trimmed first, so blank lines and lines starting with "#" are skipped even
        // when indented.
        for (line in File(System.getProperty("calls")).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // runCatching keeps one failing line from ending the run. The loop prints "!" with the
            // error's message, or its class name when there is no message, and then goes on.
            val result = runCatching { call(line) }
            println(result.fold({ "= " + show(it) }, { "! " + (it.message ?: it.javaClass.simpleName) }))
            // startActivities calls weChat.receive(), which the tests also call before reading
            // received. It runs first so that printReceived sees what this call sent.
            startActivities()
            printReceived()
        }
    }

    /**
     * The event listener is set only when the started activity is a MainActivity. It prints each
     * event JS would get, with its source, name and body.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> start(type: Class<T>, intent: Intent) =
        Robolectric.buildActivity(type, intent).setup().also { started ->
            (started.get() as? MainActivity)?.appContext?.listener = { source, name, body -> println("  event $source $name ${show(body)}") }
        }

    /**
     * The target is the text before the first space, and rest is everything after it (empty when
     * there is no space). For example, "WeChat.SendAuth.Resp {"code":"c"}" gives owner "WeChat",
     * name "SendAuth.Resp" and the JSON as rest.
     */
    private fun call(line: String): Any? {
        val target = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        val owner = target.substringBefore('.')
        val name = target.substringAfter('.')
        val app = activity.get().appContext
        // The cases are tried in order. "Wechat.appId" with no arguments reads a property, while
        // "Wechat.registerApp ["wx1", null]" calls the function. An owner ending in "View" is
        // always sent to a view.
        return when {
            owner == "WeChat" && name == "refresh" -> weChat.refresh()
            owner == "WeChat" -> answer(name, JSONObject(rest.ifEmpty { "{}" }))
            // destroy() returns the controller, so the line maps it to null and prints "= null".
            owner == "MainActivity" && name == "destroy" -> activity.destroy().let { null }
            owner.endsWith("View") && name == "detach" -> views.remove(owner)?.let { (it.parent as ViewGroup).removeView(it) }
            owner.endsWith("View") -> {
                // The first call for an owner creates the view and adds it over the whole
                // activity; -1 is MATCH_PARENT in both directions.
                val view = views.getOrPut(owner) { app.createView(owner).also { activity.get().addContentView(it, ViewGroup.LayoutParams(-1, -1)) } }
                app.callView(view, name, *values(rest))
            }
            rest.isEmpty() -> app.property(owner, name)
            else -> app.call(owner, name, *values(rest))
        }
    }

    /** JS values: numbers arrive as Double. */
    private fun values(json: String): Array<Any?> {
        // Arguments are written as a JSON array. For example, [40, null, "a"] becomes 40.0, null
        // and "a".
        val array = JSONArray(json)
        return Array(array.length()) { i ->
            when (val value = array.get(i)) {
                JSONObject.NULL -> null
                is Number -> value.toDouble()
                else -> value
            }
        }
    }

    /** Has the WeChat app stand-in answer with a response or request built from the JSON fields. */
    private fun answer(type: String, fields: JSONObject) {
        // Nested SDK classes need '$' for Class.forName, so "SendAuth.Resp" is looked up as
        // SendAuth$Resp. The modelmsg package is tried before modelbiz.
        val name = type.replace('.', '$')
        val found = listOf("modelmsg", "modelbiz").firstNotNullOfOrNull {
            runCatching { Class.forName("com.tencent.mm.opensdk.$it.$name") }.getOrNull()
        } ?: throw IllegalArgumentException("WeChat has no answer $type")
        // The class must have a no-argument constructor. A built object that is neither a BaseResp
        // nor a BaseReq is not passed to WeChat.
        when (val message = fill(found.getDeclaredConstructor().newInstance(), fields)) {
            is BaseResp -> weChat.answer(message)
            is BaseReq -> weChat.answer(message)
        }
    }

    /**
     * Every JSON key must name a public field, because getField throws otherwise. Nested objects
     * are built recursively with the field type's no-argument constructor. Other values are set
     * exactly as JSON parsed them, so the value's type must suit the field.
     */
    private fun fill(target: Any, fields: JSONObject): Any {
        for (key in fields.keys()) {
            val field = target.javaClass.getField(key)
            val value = fields.get(key)
            field.set(target, if (value is JSONObject) fill(field.type.getDeclaredConstructor().newInstance(), value) else value)
        }
        return target
    }

    /** Starts, as Android would, the app's activities that the app started. */
    private fun startActivities() {
        // Each intent must name a component, because its class name is loaded directly.
        for (intent in weChat.receive()) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            println("  started ${type.simpleName}")
            val started = start(type, intent)
            @Suppress("UNCHECKED_CAST")
            if (started.get() is MainActivity) activity = started as ActivityController<MainActivity>
        }
    }

    private fun printReceived() {
        // drop(printed) leaves only the intents that arrived since the last print.
        for (intent in weChat.received.drop(printed)) {
            // Extra keys are sorted so the printed order is the same on every run. Values go
            // through show.
            val extras = intent.extras?.let { bundle -> bundle.keySet().sorted().associateWith { show(@Suppress("DEPRECATION") bundle.get(it)) } }
            println("  wechat received ${intent.action ?: intent.component?.className} ${intent.data ?: ""} $extras")
        }
        printed = weChat.received.size
    }

    /**
     * Byte arrays print as their size. Unit prints as "undefined", the value JS sees from a
     * function that returns nothing.
     */
    private fun show(value: Any?): String = when (value) {
        is ByteArray -> "<${value.size} bytes>"
        is Array<*> -> value.joinToString(", ", "[", "]") { show(it) }
        Unit -> "undefined"
        is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}=${show(it.value)}" }
        else -> value.toString()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The first argument is the calls file path, with example/calls.txt when none is
            // given.
            System.setProperty("calls", args.firstOrNull() ?: "example/calls.txt")
            val result = JUnitCore().run(ExampleHost::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 0 only when the run succeeded. Each failure's trace is printed
            // first.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
