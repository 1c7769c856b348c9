/*
 * Checks under Robolectric that the Wechat module registers with WeChat, sends each kind of
 * request through the WeChat SDK and turns WeChat's answers into JS events. WeChatApp is installed
 * before MainActivity starts. It collects the intents the SDK sends, which can be read after
 * receive(), and it can answer with SDK responses and requests or send a refresh broadcast. Tests
 * that send anything call registerApp first, because jobs are rejected while nothing is
 * registered. A sent message is read back by rebuilding the SDK request from the last bundle
 * WeChat got, or from the selection args of its last content query.
 */
package com.melvotor.tencent.wechat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import app.livestream.MainActivity
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import wechat.app.WeChatApp
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class WechatModuleTest {
    private lateinit var weChat: WeChatApp
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Only events whose source is "Wechat" are kept here, as (name, body) pairs.
     */
    private val events = mutableListOf<Pair<String, Map<String, Any?>?>>()
    private val app get() = controller.get().appContext

    @Before
    fun start() {
        // Installed before the activity is built, so WeChat is already present when MainActivity
        // and its modules start.
        weChat = WeChatApp(RuntimeEnvironment.getApplication()).install()
        controller = launch()
    }

    @After
    fun stop() {
        if (!controller.get().isDestroyed) controller.destroy()
    }

    /**
     * Also used to start a second activity after the first is destroyed. Each launch sets the same
     * listener, so events from both activities go into one list.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        it.get().appContext.listener = { source, name, body -> if (source == "Wechat") events += name to body }
    }

    private fun call(function: String, vararg args: Any?) = app.call("Wechat", function, *args)

    /**
     * Passes null as the second argument and requires registerApp to return true.
     */
    private fun register(appId: String = APP_ID) = assertEquals(true, call("registerApp", appId, null))

    /** The contents WeChat received through the SDK, newest first. */
    private fun contents() = weChat.apply { receive() }.received.mapNotNull { it.getStringExtra("_mmessage_content") }.reversed()

    /** The last message the SDK started WeChat with, as WeChat reads it. */
    private fun message(): Bundle {
        // Finds the last intent aimed at WeChat's entry activity. Its extras are the message
        // bundle that the SDK's request classes can rebuild from.
        weChat.receive()
        return weChat.received.last { it.component?.className == "com.tencent.mm.plugin.base.stub.WXEntryActivity" }.extras!!
    }

    private fun shared() = SendMessageToWX.Req(message())

    /**
     * The last intent whose data URI ends in name. The selection args keep the order in which the
     * SDK passed them.
     */
    private fun query(name: String): List<String> {
        weChat.receive()
        return weChat.received.last { it.data?.lastPathSegment == name }.getStringArrayExtra("selectionArgs")!!.toList()
    }

    /**
     * A plain 64x64 PNG, small enough to share whole.
     */
    private fun image(width: Int = 64): File = File.createTempFile("image", ".png").apply {
        outputStream().use { Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** A photo-like PNG: opaque noise, larger than any thumbnail the SDK takes. */
    private fun photo(): File = File.createTempFile("photo", ".png").apply {
        // The fixed seed makes the same bytes on every run. Every pixel has full alpha, and random
        // colour compresses poorly, so the file stays larger than the mini program thumbnail
        // limit, as shareMiniProgramSendsThumbFileOrGoesOnWithout asserts.
        val random = java.util.Random(7)
        val pixels = IntArray(256 * 256) { 0xFF000000.toInt() or random.nextInt(0x1000000) }
        outputStream().use { Bitmap.createBitmap(pixels, 256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Serves bytes over http on this machine while block runs with their URL. */
    private fun serve(bytes: ByteArray, block: (String) -> Unit) {
        // Port 0 lets the system choose a free port. The server is stopped in finally even when
        // the block fails.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Only /cover.png is served, and it answers with the whole byte array and status 200.
        server.createContext("/cover.png") { it.sendResponseHeaders(200, bytes.size.toLong()); it.responseBody.use { out -> out.write(bytes) } }
        server.start()
        try {
            block("http://127.0.0.1:${server.address.port}/cover.png")
        } finally {
            server.stop(0)
        }
    }

    private fun width(thumbData: ByteArray) = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.size).width

    /**
     * The !! requires every matching event to carry a body.
     */
    private fun events(name: String) = events.filter { it.first == name }.map { it.second!! }

    @Test
    fun propertiesReadTheRegistration() {
        val names = listOf("isWXAppInstalled", "initialized", "appId", "wxAppSupportAPI", "isWXAppSupportApi")
        // Before registration the five properties read false, false, "", "", false. After it they
        // read true, true, the app id, the SDK's level as a string, and true.
        assertEquals(listOf(false, false, "", "", false), names.map { app.property("Wechat", it) })
        register()
        assertEquals(listOf(true, true, APP_ID, Build.SDK_INT.toString(), true), names.map { app.property("Wechat", it) })
    }

    @Test
    fun registerAppRegistersWithWeChat() {
        register()
        assertEquals("weixin://registerapp?appid=$APP_ID", contents().first())
        register()
        assertEquals(true, app.property("Wechat", "initialized"))
    }

    @Test
    fun blankAppIdIsRefused() {
        // An empty or blank app id is refused whatever the second argument is. A refused id after
        // a successful registration keeps the first app id.
        assertEquals(false, call("registerApp", "", null))
        assertEquals(false, call("registerApp", "   ", "3000"))
        assertEquals(false, app.property("Wechat", "initialized"))
        register()
        assertEquals(false, call("registerApp", "", null))
        assertEquals(APP_ID, app.property("Wechat", "appId"))
    }

    @Test
    fun anotherAppIdReplacesTheFirst() {
        register("wxfirst")
        register("wxsecond")
        assertEquals("wxsecond", app.property("Wechat", "appId"))
        // Newest first, the register for wxsecond comes before the unregister for wxfirst. So the
        // old id was unregistered before the new one was registered.
        assertEquals(listOf("weixin://registerapp?appid=wxsecond", "weixin://unregisterapp?appid=wxfirst"), contents().take(2))
    }

    @Test
    fun unregisterAppClearsTheRegistration() {
        register()
        assertEquals(true, call("unregisterApp"))
        assertEquals(listOf(false, ""), listOf(app.property("Wechat", "initialized"), app.property("Wechat", "appId")))
        assertEquals("weixin://unregisterapp?appid=$APP_ID", contents().first())
    }

    @Test
    fun jobsRejectWhileNothingIsRegistered() {
        // Each of these thirteen jobs gets plausible JS-style arguments, with numbers as Doubles,
        // and must fail because nothing is registered. The function name labels the assertion.
        val calls = mapOf(
            "openWXApp" to listOf(),
            "sendAuthRequest" to listOf("snsapi_userinfo", "state"),
            "launchMiniProgram" to listOf("gh_1", "pages/index", 0.0),
            "shareMiniProgram" to listOf("t", "d", "", "gh_1", "p", 0.0, 0.0),
            "shareText" to listOf("hi", 0.0),
            "shareImage" to listOf("/no/image.png", 0.0),
            "shareLocalImage" to listOf("/no/image.png", 0.0),
            "shareWebpage" to listOf("https://a.example", "t", "d", "", 0.0),
            "shareMusic" to listOf("u", "l", "d", "ld", "t", "d", "", 0.0),
            "shareVideo" to listOf("u", "l", "t", "d", "", 0.0),
            "chooseInvoice" to listOf(1.0, "n", "s", "SHA1"),
            "subscribeMessage" to listOf(1.0, "tmpl", "r"),
            "openCustomerServiceChat" to listOf("corp", "https://work.example"),
        )
        for ((function, args) in calls) {
            val error = runCatching { call(function, *args.toTypedArray()) }.exceptionOrNull()
            assertTrue(function, error is X3.a_2)
        }
    }

    @Test
    fun openWXAppLaunchesWeChat() {
        register()
        assertEquals(true, call("openWXApp"))
        weChat.receive()
        // openWXApp must reach WeChat as an ACTION_MAIN intent for WeChat's package.
        assertTrue(weChat.received.any { it.action == Intent.ACTION_MAIN && it.component?.packageName == WeChatApp.PACKAGE })
    }

    @Test
    fun sendAuthRequestAsksWeChatToSignIn() {
        register()
        assertEquals(true, call("sendAuthRequest", "snsapi_userinfo", "state-7"))
        val req = SendAuth.Req(message())
        assertEquals(listOf("snsapi_userinfo", "state-7"), listOf(req.scope, req.state))
    }

    @Test
    fun launchMiniProgramSendsItsFields() {
        register()
        assertEquals(true, call("launchMiniProgram", "gh_abc", "pages/home?id=1", 2.0))
        // The first four selection args are the app id, the user name, the path and the type. The
        // type 2.0 arrives as "2".
        assertEquals(listOf(APP_ID, "gh_abc", "pages/home?id=1", "2"), query("launchWXMiniprogram").take(4))
    }

    @Test
    fun shareMiniProgramSendsThumbFileOrGoesOnWithout() {
        register()
        val thumb = photo()
        assertTrue(thumb.length() > WXMediaMessage.MINI_PROGRAM__THUMB_LENGHT)
        assertEquals(true, call("shareMiniProgram", "Title", "Desc", "file://" + thumb.path, "gh_abc", "pages/a", 1.0, 0.0))
        val req = shared()
        val mini = req.message.mediaObject as WXMiniProgramObject
        // The module appends "@app" to the user name and ".html" to the path. The thumbnail keeps
        // the photo's full 256-pixel width even though the file is larger than the limit.
        assertEquals(listOf("Title", "Desc", "gh_abc@app", "pages/a.html", 1, 0), listOf(req.message.title, req.message.description, mini.userName, mini.path, mini.miniprogramType, req.scene))
        assertTrue(req.transaction.startsWith("miniprogram"))
        assertEquals(256, width(req.message.thumbData))
        // Without its thumbnail the share goes on, and the SDK refuses a mini program card with none.
        assertEquals(false, call("shareMiniProgram", "T2", "D", "/no/thumb.png", "gh_abc", "pages/a", 0.0, 0.0))
    }

    @Test
    fun shareTextSendsTheTextAndScene() {
        register()
        assertEquals(true, call("shareText", "hello world", 1.0))
        val req = shared()
        // The text fills both the text object and the message description.
        assertEquals(listOf("hello world", "hello world", 1), listOf((req.message.mediaObject as WXTextObject).text, req.message.description, req.scene))
        assertTrue(req.transaction.startsWith("text"))
    }

    @Test
    fun shareImageDownloadsAnHttpImageOrReadsAFile() {
        register()
        val png = image().readBytes()
        // An http URL is downloaded, and the image data must equal the served bytes exactly. A
        // plain file path also works. A missing file makes the call fail, unlike the thumbnail of
        // shareWebpage.
        serve(png) { assertEquals(true, call("shareImage", it, 2.0)) }
        val req = shared()
        assertArrayEquals(png, (req.message.mediaObject as WXImageObject).imageData)
        assertNotNull(req.message.thumbData)
        assertEquals(listOf(2, true), listOf(req.scene, req.transaction.startsWith("img")))
        assertEquals(true, call("shareImage", image().path, 0.0))
        assertNotNull((shared().message.mediaObject as WXImageObject).imageData)
        assertTrue(runCatching { call("shareImage", "/no/image.png", 0.0) }.isFailure)
    }

    @Test
    fun shareLocalImageSendsImageAndThumb() {
        register()
        assertEquals(true, call("shareLocalImage", "file://" + image().path, 1.0))
        val req = shared()
        assertNotNull((req.message.mediaObject as WXImageObject).imageData)
        assertNotNull(req.message.thumbData)
        assertEquals(1, req.scene)
    }

    @Test
    fun shareWebpageSendsPageWithThumbOrGoesOnWithout() {
        register()
        assertEquals(true, call("shareWebpage", "https://news.example/a", "Headline", "Summary", image().path, 0.0))
        var req = shared()
        assertEquals(listOf("https://news.example/a", "Headline", "Summary"), listOf((req.message.mediaObject as WXWebpageObject).webpageUrl, req.message.title, req.message.description))
        assertNotNull(req.message.thumbData)
        assertTrue(req.transaction.startsWith("webpage"))
        // A missing thumbnail still returns true, and the message simply has no thumbData.
        assertEquals(true, call("shareWebpage", "https://news.example/b", "Other", "S", "/no/thumb.png", 1.0))
        req = shared()
        assertEquals("https://news.example/b", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertNull(req.message.thumbData)
        // A downloaded photo is shrunk to a thumbnail the SDK takes.
        serve(photo().readBytes()) { assertEquals(true, call("shareWebpage", "https://news.example/c", "Photo", "S", it, 0.0)) }
        assertEquals(256, width(shared().message.thumbData))
    }

    @Test
    fun shareMusicAndVideoSendTheirUrls() {
        register()
        // The argument order is page URL, low-band URL, data URL, low-band data URL, title,
        // description, thumbnail and scene. Only the page URL, data URL and title are checked.
        assertEquals(true, call("shareMusic", "https://m.example/song", "https://m.example/low", "https://m.example/data.mp3", "https://m.example/low.mp3", "Song", "Artist", "", 0.0))
        var req = shared()
        val music = req.message.mediaObject as WXMusicObject
        assertEquals(listOf("https://m.example/song", "https://m.example/data.mp3", "Song"), listOf(music.musicUrl, music.musicDataUrl, req.message.title))
        assertTrue(req.transaction.startsWith("music"))
        assertEquals(true, call("shareVideo", "https://v.example/clip", "https://v.example/low", "Clip", "About", image().path, 1.0))
        req = shared()
        assertEquals(listOf("https://v.example/clip", "https://v.example/low", "Clip", 1), listOf((req.message.mediaObject as WXVideoObject).videoUrl, (req.message.mediaObject as WXVideoObject).videoLowBandUrl, req.message.title, req.scene))
        assertNotNull(req.message.thumbData)
        assertTrue(req.transaction.startsWith("video"))
    }

    @Test
    fun chooseInvoiceAsksForInvoiceCards() {
        register()
        // The timestamp 1700000000.0 arrives as "1700000000". Only args[0] is checked by position,
        // and the rest only by being present.
        assertEquals(true, call("chooseInvoice", 1700000000.0, "nonce-1", "sign-1", "SHA1"))
        val args = query("chooseCardFromWX")
        assertEquals(APP_ID, args[0])
        assertTrue(args.containsAll(listOf("INVOICE", "1700000000", "nonce-1", "sign-1", "SHA1")))
    }

    @Test
    fun subscribeMessageAndCustomerServiceChatSendTheirFields() {
        register()
        assertEquals(true, call("subscribeMessage", 1000.0, "template-1", "reserved-1"))
        // The last three selection args are scene, template id and reserved text, with the scene
        // as a string.
        assertEquals(listOf("1000", "template-1", "reserved-1"), query("openTypeWebview").takeLast(3))
        assertEquals(true, call("openCustomerServiceChat", "corp-1", "https://work.example/kf"))
        assertEquals(listOf(APP_ID, "corp-1", "https://work.example/kf"), query("openCustomerServiceChat").take(3))
    }

    @Test
    fun weChatAnswersBecomeEvents() {
        register()
        // Five responses and two requests are sent. Three events use names that differ from the
        // SDK class names, and each answer also raises a generic Wechat_Resp or Wechat_Req.
        weChat.answer(SendAuth.Resp().apply { code = "code-1"; state = "state-7" })
        weChat.answer(SendMessageToWX.Resp().apply { transaction = "text1" })
        weChat.answer(WXLaunchMiniProgram.Resp().apply { extMsg = "ext" })
        weChat.answer(ChooseCardFromWXCardPackage.Resp().apply { cardItemList = "[]" })
        weChat.answer(SubscribeMessage.Resp().apply { templateID = "template-1"; scene = 1000; action = "confirm" })
        weChat.answer(GetMessageFromWX.Req().apply { lang = "zh_CN" })
        weChat.answer(ShowMessageFromWX.Req().apply { message = WXMediaMessage().apply { messageExt = "ext-1" } })
        val names = listOf("SendAuth.Resp", "SendMessageToWX.Resp", "WXLaunchMiniProgramReq.Resp", "WXChooseInvoiceResp.Resp", "WXSubscribeMsgReq.Resp", "GetMessageFromWX.Req", "ShowMessageFromWX.Req")
        // The filter drops the generic events, so only the order of the named events is compared.
        assertEquals(names, events.map { it.first }.filter { it in names })
        assertEquals(5, events("Wechat_Resp").size)
        assertEquals(2, events("Wechat_Req").size)
        assertEquals(listOf("code-1", "state-7"), events("SendAuth.Resp").single().let { listOf(it["code"], it["state"]) })
        assertEquals("text1", events("SendMessageToWX.Resp").single()["transaction"])
        assertEquals("ext", events("WXLaunchMiniProgramReq.Resp").single()["extMsg"])
        assertEquals("[]", events("WXChooseInvoiceResp.Resp").single()["cardItemList"])
        assertEquals("template-1", events("WXSubscribeMsgReq.Resp").single()["templateID"])
        assertEquals("zh_CN", events("GetMessageFromWX.Req").single()["lang"])
        assertEquals("ext-1", events("ShowMessageFromWX.Req").single()["messageExt"])
    }

    @Test
    fun failedAnswerIsOnlyWechatResp() {
        register()
        // A failed answer raises only the generic Wechat_Resp, carrying errCode and errStr, and no
        // SendAuth.Resp event.
        weChat.answer(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; errStr = "cancelled" })
        assertEquals(listOf("Wechat_Resp"), events.map { it.first })
        assertEquals(listOf(BaseResp.ErrCode.ERR_USER_CANCEL, "cancelled"), events.single().second!!.let { listOf(it["errCode"], it["errStr"]) })
    }

    @Test
    fun answerBeforeAnyModuleIsParkedUntilRegisterApp() {
        register()
        controller.destroy()
        // With no activity left, the answer makes WeChatApp start MainActivity. The answer is
        // kept, and the new activity sees no event until registerApp delivers it.
        weChat.answer(SendAuth.Resp().apply { code = "late-code" })
        assertEquals(listOf(MainActivity::class.java.name), weChat.receive().map { it.component!!.className })
        controller = launch()
        assertTrue(events.isEmpty())
        register()
        assertEquals("late-code", events("SendAuth.Resp").single()["code"])
    }

    @Test
    fun refreshBroadcastRegistersAgainUntilDestroyed() {
        register()
        contents()
        // The refresh broadcast makes the module register again, so two registrations are counted.
        // After destroy it sends an unregister, and a second refresh adds no registration.
        weChat.refresh()
        assertEquals(2, contents().count { it == "weixin://registerapp?appid=$APP_ID" })
        controller.destroy()
        assertEquals("weixin://unregisterapp?appid=$APP_ID", contents().first())
        weChat.refresh()
        assertEquals(2, contents().count { it == "weixin://registerapp?appid=$APP_ID" })
    }

    private companion object {
        /**
         * Used for every registration that names no other id.
         */
        const val APP_ID = "wx5e1c7a2b9d3f4a60"
    }
}
