// Stand-in for the WeChat app on the Robolectric device: the host and sign-in service that WeChat's
// real OpenSDK talks to. It installs the package "com.tencent.mm" as the SDK expects to find it,
// records what the SDK sends it, and answers the app as WeChat does, through WXEntryActivity.
package wechat.app

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.tencent.mm.opensdk.channel.a.b
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

class WeChatApp(private val app: Application) {
    private val sent = mutableListOf<Intent>()
    private val token = UUID.randomUUID().toString()

    /** What the SDK sent WeChat so far: broadcasts, started activities and provider queries. */
    val received: List<Intent> get() = sent

    /** Installs WeChat, signed with the certificate the SDK checks, supporting the SDK's API level. */
    fun install(): WeChatApp {
        val info = PackageInfo().apply {
            packageName = PACKAGE
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(CERTIFICATE))
            applicationInfo = ApplicationInfo().apply {
                packageName = PACKAGE
                metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT) }
            }
        }
        val packages = shadowOf(app.packageManager)
        packages.installPackage(info)
        val launcher = ComponentName(PACKAGE, "$PACKAGE.ui.LauncherUI")
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val provider = Robolectric.buildContentProvider(Provider::class.java)
            .create(ProviderInfo().apply { authority = AUTHORITY; packageName = PACKAGE }).get()
        provider.onQuery = { uri, args ->
            sent += Intent(Intent.ACTION_VIEW, uri).putExtra("selectionArgs", args?.map { it }?.toTypedArray())
            MatrixCursor(arrayOf("token")).apply { addRow(arrayOf(token)) }
        }
        return this
    }

    /**
     * Takes what the SDK started or broadcast for WeChat into [received]; returns the other started
     * activities, for the host to start.
     */
    fun receive(): List<Intent> {
        val shadow = shadowOf(app)
        val (forWeChat, others) = generateSequence { shadow.nextStartedActivity }.toList()
            .partition { (it.component?.packageName ?: it.`package`) == PACKAGE }
        sent += shadow.broadcastIntents.filter { it.getStringExtra("_mmessage_appPackage") == app.packageName }
        shadow.clearBroadcastIntents()
        sent += forWeChat
        return others
    }

    /**
     * WeChat's answer to a request of the app's: delivered to the app's WXEntryActivity. A subscribe
     * message's answer travels, as WeChat sends it, inside a ShowMessageFromWX request.
     */
    fun answer(resp: BaseResp) {
        if (resp !is SubscribeMessage.Resp) {
            return deliver(Bundle().also { resp.toBundle(it) }, "weixin://sendresp?appid=" + appId())
        }
        val ext = Uri.Builder().scheme("weixin").authority("internal")
            .appendQueryParameter("wx_internal_resptype", "subscribemessage")
            .appendQueryParameter("ret", resp.errCode.toString())
            .appendQueryParameter("openid", resp.openId)
            .appendQueryParameter("template_id", resp.templateID)
            .appendQueryParameter("scene", resp.scene.toString())
            .appendQueryParameter("action", resp.action)
            .appendQueryParameter("reserved", resp.reserved)
        answer(ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = ext.toString() } })
    }

    /** A request WeChat makes of the app: delivered to the app's WXEntryActivity. */
    fun answer(req: BaseReq) = deliver(Bundle().also { req.toBundle(it) }, "weixin://sendreq?appid=" + appId())

    /** WeChat's broadcast asking apps to register again. */
    fun refresh() {
        app.sendBroadcast(Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app id of the latest registration WeChat received. */
    private fun appId() = sent.mapNotNull { it.getStringExtra("_mmessage_content") }
        .lastOrNull { it.startsWith("weixin://registerapp?appid=") }?.substringAfter("=").orEmpty()

    private fun deliver(extras: Bundle, content: String) {
        val target = app.packageName
        val intent = Intent().setClassName(target, "$target.wxapi.WXEntryActivity").putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", PACKAGE)
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_checksum", b.a(content, Build.SDK_INT, PACKAGE))
        val activity = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(activity.targetActivity ?: activity.name) as Class<Activity>
        Robolectric.buildActivity(type, intent).create()
    }

    /** WeChat's content provider: every query is a request the SDK sends. */
    class Provider : ContentProvider() {
        var onQuery: ((Uri, Array<out String>?) -> Cursor)? = null

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
            onQuery?.invoke(uri, selectionArgs)

        override fun getType(uri: Uri): String? = null

        override fun insert(uri: Uri, values: ContentValues?): Uri? = null

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    companion object {
        const val PACKAGE = "com.tencent.mm"
        const val AUTHORITY = "com.tencent.mm.sdk.comm.provider"

        /** WeChat's signing certificate: the public value the OpenSDK checks the package against. */
        private const val CERTIFICATE =
            "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302" +
            "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355" +
            "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564" +
            "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f" +
            "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17" +
            "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f" +
            "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f" +
            "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047" +
            "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504" +
            "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13" +
            "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859" +
            "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355" +
            "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c" +
            "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad" +
            "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e" +
            "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"
    }
}
