/*
 * Bridges the WeChat Open SDK to a JavaScript module called "Wechat". d() builds the module:
 * read-only properties, callable functions and a list of event names. Each call that talks to
 * WeChat needs a registered IWXAPI, which only registerApp creates. Intents coming back from
 * WeChat go through routeIntent into handleIntent, and from there into onReq and onResp, which
 * emit events. A process-wide list of live instances, plus one cached intent, connects the static
 * entry point to those instances. An intent that arrives before any instance exists, or before
 * registration, waits until registerApp finishes.
 */
package com.melvotor.tencent.wechat

import I5.h_2
import I5.i_2
import I5.n_2
import I5.r_2
import I5.s_2

import K5.c_2
import K5.d_2
import K5.e_2

import Q5.O_2
import Q5.W_2
import Q5.X_2
import Q5.b_2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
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
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlin.reflect.typeOf

/**
 * Implements IWXAPIEventHandler so that handleIntent can pass this instance to IWXAPI.handleIntent
 * and receive the parsed requests and responses in onReq and onResp.
 */
class WechatModule : c_2(), IWXAPIEventHandler {

  /**
   * Null until registerApp succeeds in creating it, and set back to null by unregisterApp and by
   * module destroy. Every request-sending function throws X3.a_2 while it is null, and the
   * property getters fall back to false or "".
   */
  private var api: IWXAPI? = null
  /**
   * Empty whenever api is null and non-blank while api is set: registerApp, unregisterApp and
   * module destroy always change the two together. registerApp's same-appId shortcut and the
   * broadcast receiver depend on this pairing.
   */
  private var appId: String = ""
  /**
   * Holds at most one intent, the latest. It is filled when handleIntent runs before registration
   * or when a cached intent is picked up at create, and it is cleared once handleIntent reaches a
   * non-null api.
   */
  private var pendingIntent: Intent? = null

  companion object {
    private val TAG = WechatModule::class.java.simpleName

    /**
     * Companion state, so it is shared by every instance in the process. Instances add themselves
     * at MODULE_CREATE and remove themselves at MODULE_DESTROY, and routeIntent fans each intent
     * out to all of them.
     */
    private val modules = mutableListOf<WechatModule>()
    /**
     * Only the most recent intent survives. A second intent that arrives while modules is still
     * empty overwrites the first.
     */
    private var cachedIntent: Intent? = null

    /**
     * Static entry point for intents from WeChat. It needs no module instance, so callers can use
     * it before the JavaScript side has started. With no live module, the intent is cached and the
     * app's MainActivity is launched so that a module can be created. Otherwise every live module
     * processes the intent at once.
     */
    fun routeIntent(intent: Intent, context: Context) {
      Log.d(TAG, "handleIntent called, modules=" + modules.size)
      // An empty list means no instance has run its MODULE_CREATE handler yet, so nothing could
      // handle the intent now. The MODULE_CREATE handler later moves the cached intent into that
      // instance's pendingIntent.
      if (modules.isEmpty()) {
        // Module not ready yet, cache the intent for later pickup in onCreate
        Log.d(TAG, "no modules yet, caching intent")
        cachedIntent = intent
        Log.d(TAG, "Start .MainActivity")
        try {
          // The activity class is looked up by name, built as the package name plus
          // ".MainActivity". If no such class exists, the ClassNotFoundException below is logged
          // and the intent stays cached for whatever module is created later.
          val activityClass = Class.forName(context.packageName + ".MainActivity")
          val myIntent = Intent(context, activityClass)
          // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity instance at the top
          // of the stack instead of stacking a new copy.
          myIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
          context.startActivity(myIntent)
        } catch (e: ClassNotFoundException) {
          e.printStackTrace()
          Log.e(TAG, "MainActivity class not found")
        }
      } else {
        Log.d(TAG, "modules initialized, handling intent, modules=" + modules.size)
        // Each live module gets the same intent. A module that is not registered yet just stores
        // it as its pendingIntent.
        for (module in modules) {
          module.handleIntent(intent)
        }
      }
    }
  }

  /**
   * Builds the module definition in one pass. It records the event names, the create and destroy
   * handlers, five getter properties and thirteen functions, then returns builder.u(). Every
   * function body follows the same pattern: cast the positional args, throw X3.a_2 if api is null,
   * build an SDK request and return the boolean from api.sendReq.
   */
  override fun d(): e_2 {
    val traceName = javaClass.toString() + ".ModuleDefinition"
    // Paired with X.a_2.f() in the finally block, which runs whether building returns or throws.
    X.a_2.c("[ExpoModulesCore] $traceName")
    try {
      val builder = d_2(this)
      builder.t("Wechat")
      // Event names the module declares. onReq and onResp emit the type-specific names and then
      // always one of the generic names "Wechat_Req" or "Wechat_Resp".
      builder.g(
        "Wechat_Resp", "Wechat_Req",
        "SendAuth.Resp",
        "SendMessageToWX.Resp",
        "WXLaunchMiniProgramReq.Resp",
        "WXChooseInvoiceResp.Resp",
        "WXSubscribeMsgReq.Resp",
        "GetMessageFromWX.Req",
        "ShowMessageFromWX.Req",
        "onAuthGotQrcode"
      )

      // 模块创建时回调
      val createEvent = G5.e_2.MODULE_CREATE
      // MODULE_CREATE handler. Joining modules comes first, so a routeIntent call after this point
      // reaches this instance directly instead of being cached.
      builder.w()[createEvent] = G5.a_2(createEvent) {
        modules.add(this@WechatModule)

        // Pick up any intent cached while no modules were ready
        cachedIntent?.let {
          Log.d(TAG, "Use Cache intent")
          // The cached intent becomes this instance's pending intent and the shared cache is
          // cleared. That way only the first module created after caching claims it. The intent is
          // processed at the end of a successful registerApp.
          pendingIntent = cachedIntent
          cachedIntent = null
        }

        // Register broadcast to re-register app on WeChat refresh
        val ctx = e().u()?.applicationContext
        // The receiver is registered against the application context, the same context the destroy
        // handler uses to unregister it.
        if (ctx == null) {
          Log.e(TAG, "Context is null, cannot listen BroadcastReceiver")
        } else {
          val filter = IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
          // The refresh broadcast comes from the WeChat app, another package. On API 33 and later
          // the receiver must be registered as exported to receive it, and older versions use the
          // overload without flags.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
          } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            ctx.registerReceiver(receiver, filter)
          }
        }
      }

      // 模块销毁时回调
      val destroyEvent = G5.e_2.MODULE_DESTROY
      // MODULE_DESTROY handler. It leaves the shared list and ends the WeChat registration,
      // resetting api and appId together. It then unregisters the refresh receiver.
      builder.w()[destroyEvent] = G5.a_2(destroyEvent) {
        modules.remove(this@WechatModule)
        if (api != null) {
          Log.i(TAG, "Wechat unregisterApp")
          api!!.unregisterApp()
          api = null
          appId = ""
        }

        val ctx = e().u()?.applicationContext
        // Skipped when the context is gone, in which case the receiver stays registered.
        ctx?.unregisterReceiver(receiver)
      }

      // Each property is built the same way: find or create a return-type entry keyed by the
      // Kotlin class, attach a "get" accessor with no arguments, and store the property by name in
      // builder.q().
      val installedProperty = L5.j_2("isWXAppInstalled")
      val returnTypes = X_2
      // Looks up the entry cached for Boolean::class in the shared map from returnTypes.a(). If
      // none exists, it creates one with W_2 and stores it, so later Boolean properties reuse the
      // same entry.
      var installedReturnType = returnTypes.a()[Boolean::class]
      if (installedReturnType == null) {
        installedReturnType = W_2(Boolean::class)
        returnTypes.a()[Boolean::class] = installedReturnType
      }
      // Reports false while no api exists, even if WeChat is installed, because the check needs a
      // registered IWXAPI.
      installedProperty.b(r_2("get", emptyArray(), installedReturnType) { api?.isWXAppInstalled ?: false })
      builder.q()["isWXAppInstalled"] = installedProperty

      val initializedProperty = L5.j_2("initialized")
      var initializedReturnType = returnTypes.a()[Boolean::class]
      if (initializedReturnType == null) {
        initializedReturnType = W_2(Boolean::class)
        returnTypes.a()[Boolean::class] = initializedReturnType
      }
      // True exactly between a successful registerApp creating the api and an unregister or
      // destroy clearing it.
      initializedProperty.b(r_2("get", emptyArray(), initializedReturnType) { api != null })
      builder.q()["initialized"] = initializedProperty

      val appIdProperty = L5.j_2("appId")
      var appIdReturnType = returnTypes.a()[String::class]
      if (appIdReturnType == null) {
        appIdReturnType = W_2(String::class)
        returnTypes.a()[String::class] = appIdReturnType
      }
      // Returns "" when nothing is registered, because appId is reset together with api.
      appIdProperty.b(r_2("get", emptyArray(), appIdReturnType) { appId })
      builder.q()["appId"] = appIdProperty

      val supportApiProperty = L5.j_2("wxAppSupportAPI")
      var supportApiReturnType = returnTypes.a()[String::class]
      if (supportApiReturnType == null) {
        supportApiReturnType = W_2(String::class)
        returnTypes.a()[String::class] = supportApiReturnType
      }
      // The SDK's supported API level turned into a string, for example 0 becomes "0". It is ""
      // when there is no api.
      supportApiProperty.b(r_2("get", emptyArray(), supportApiReturnType) { api?.wxAppSupportAPI?.toString() ?: "" })
      builder.q()["wxAppSupportAPI"] = supportApiProperty

      val isSupportApiProperty = L5.j_2("isWXAppSupportApi")
      var isSupportApiReturnType = returnTypes.a()[Boolean::class]
      if (isSupportApiReturnType == null) {
        isSupportApiReturnType = W_2(Boolean::class)
        returnTypes.a()[Boolean::class] = isSupportApiReturnType
      }
      // True only for a positive level, so a level of 0 or a missing api both give false.
      isSupportApiProperty.b(r_2("get", emptyArray(), isSupportApiReturnType) { api?.wxAppSupportAPI?.let { it > 0 } ?: false })
      builder.q()["isWXAppSupportApi"] = isSupportApiProperty

      // Argument setup for registerApp. Each argument entry is looked up in anyTypes.a() by class
      // and nullability. If none is found, a new one is built with b_2 from the builder's
      // converters. Unlike the return-type entries above, new argument entries are not written
      // back to the map.
      val registerConverters = builder.o()
      val anyTypes = Q5.d_2
      var registerAppIdArg = anyTypes.a()[Pair(String::class, false)]
      if (registerAppIdArg == null) {
        registerAppIdArg = b_2(O_2(String::class, false) { typeOf<String>() }, registerConverters)
      }
      // The true flag and typeOf<String?>() make the second argument nullable, so JavaScript may
      // leave it out or pass null.
      var registerTimeoutArg = anyTypes.a()[Pair(String::class, true)]
      if (registerTimeoutArg == null) {
        registerTimeoutArg = b_2(O_2(String::class, true) { typeOf<String?>() }, registerConverters)
      }
      val registerAppArgs = arrayOf(registerAppIdArg, registerTimeoutArg)
      // Returns the SDK's registerApp boolean, or false for a blank appId or a missing context. A
      // different appId than the current one first tears down the old registration.
      val registerAppBody: (Array<out Any?>) -> Any? = body@{ args ->
        val appId = args[0] as String
        val timeout = args[1] as String?
        if (appId.isBlank()) {
          Log.e(TAG, "appId is null, cannot initialize")
          return@body false
        }

        // Already registered with this appId: registers again, so a retry after a failed
        // registerApp answers the SDK's result instead of true.
        if (appId == this@WechatModule.appId) {
          // The api!! here depends on the api/appId pairing: a non-blank appId equal to the stored
          // one implies api was created by an earlier call.
          return@body api!!.registerApp(appId)
        }

        // Cleanup first
        api?.let {
          Log.i(TAG, "Wechat unregisterApp")
          // The old registration is torn down before the context check. If the context turns out
          // to be null, the module is left unregistered, not still bound to the previous appId.
          this@WechatModule.appId = ""
          api!!.unregisterApp()
          api = null
        }

        // Start new registration
        val context = e().u()?.applicationContext
        // Without an application context no IWXAPI can be created, so the call reports false. api
        // and appId stay cleared.
        if (context == null) {
          Log.e(TAG, "Context is null, cannot initialize")
          return@body false
        }

        this@WechatModule.appId = appId

        // The third argument asks the SDK to check the WeChat app's signature. appId is stored
        // before the api is created, which keeps the pairing once this line finishes.
        this@WechatModule.api = WXAPIFactory.createWXAPI(context, appId, true)
        // The SDK result is passed through to JavaScript as the return value of registerApp.
        val status = this@WechatModule.api!!.registerApp(appId)
        Log.i(TAG, "Wechat registerApp($appId) successfully")

        // An intent that arrived before registration is processed now. handleIntent clears
        // pendingIntent because api is non-null, so it is never processed twice.
        pendingIntent?.let {
          handleIntent(it)
        }

        return@body status
      }
      // Component class chosen by the body's return type
      val returnClass: Class<*> = Boolean::class.javaObjectType
      val intClass: Class<*>? = Int::class.javaPrimitiveType
      val registerAppFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("registerApp", registerAppArgs, registerAppBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("registerApp", registerAppArgs, registerAppBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("registerApp", registerAppArgs, registerAppBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("registerApp", registerAppArgs, registerAppBody)
        returnClass == String::class.java -> n_2("registerApp", registerAppArgs, registerAppBody)
        else -> s_2("registerApp", registerAppArgs, registerAppBody)
      }
      // Registered in builder.n() under the JavaScript name. The same key scheme is used for every
      // function that follows.
      builder.n()["registerApp"] = registerAppFunction

      // Always returns true, including when nothing was registered, because the teardown block
      // only runs when api is non-null.
      val unregisterAppBody: (Array<out Any?>) -> Any? = {
        api?.let {
          Log.i(TAG, "Wechat unregisterApp")
          api!!.unregisterApp()
          appId = ""
          api = null
        }

        true
      }
      // Built with s_2 directly, since it takes no arguments and no argument converters are
      // needed.
      val unregisterAppFunction = s_2("unregisterApp", emptyArray(), unregisterAppBody)
      builder.n()["unregisterApp"] = unregisterAppFunction

      val openWXAppBody: (Array<out Any?>) -> Any? = {
        if (api == null) {
          throw X3.a_2()
        }
        api!!.openWXApp()
      }
      val openWXAppFunction = s_2("openWXApp", emptyArray(), openWXAppBody)
      builder.n()["openWXApp"] = openWXAppFunction

      val authConverters = builder.o()
      var authScopeArg = anyTypes.a()[Pair(String::class, false)]
      if (authScopeArg == null) {
        authScopeArg = b_2(O_2(String::class, false) { typeOf<String>() }, authConverters)
      }
      var authStateArg = anyTypes.a()[Pair(String::class, false)]
      if (authStateArg == null) {
        authStateArg = b_2(O_2(String::class, false) { typeOf<String>() }, authConverters)
      }
      val authArgs = arrayOf(authScopeArg, authStateArg)
      // Starts a WeChat login. The return value only says whether the request was handed to
      // WeChat. The authorization code arrives later through onResp as a "SendAuth.Resp" event.
      val authBody: (Array<out Any?>) -> Any? = body@{ args ->
        val scope = args[0] as String
        val state = args[1] as String
        // check api
        if (api == null) {
          throw X3.a_2()
        }

        // construct req
        val req = SendAuth.Req()
        req.scope = scope
        req.state = state

        // do requets
        return@body api!!.sendReq(req)
      }
      val authFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("sendAuthRequest", authArgs, authBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("sendAuthRequest", authArgs, authBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("sendAuthRequest", authArgs, authBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("sendAuthRequest", authArgs, authBody)
        returnClass == String::class.java -> n_2("sendAuthRequest", authArgs, authBody)
        else -> s_2("sendAuthRequest", authArgs, authBody)
      }
      builder.n()["sendAuthRequest"] = authFunction

      val launchConverters = builder.o()
      var launchUserNameArg = anyTypes.a()[Pair(String::class, false)]
      if (launchUserNameArg == null) {
        launchUserNameArg = b_2(O_2(String::class, false) { typeOf<String>() }, launchConverters)
      }
      var launchPathArg = anyTypes.a()[Pair(String::class, false)]
      if (launchPathArg == null) {
        launchPathArg = b_2(O_2(String::class, false) { typeOf<String>() }, launchConverters)
      }
      var launchMiniProgramTypeArg = anyTypes.a()[Pair(Int::class, false)]
      if (launchMiniProgramTypeArg == null) {
        launchMiniProgramTypeArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, launchConverters)
      }
      val launchArgs = arrayOf(launchUserNameArg, launchPathArg, launchMiniProgramTypeArg)
      val launchBody: (Array<out Any?>) -> Any? = body@{ args ->
        val username = args[0] as String
        val path = args[1] as String
        // Numbers may arrive from the bridge as any Number subtype. Casting to Number and calling
        // toInt() accepts them all, so 2.0 becomes 2 and 2.7 is truncated to 2.
        val miniprogramType = (args[2] as Number).toInt()
        // check api
        if (api == null) {
          throw X3.a_2()
        }

        // construct launching req
        val req = WXLaunchMiniProgram.Req()
        req.userName = username
        req.path = path
        req.miniprogramType = miniprogramType

        // do requets
        return@body api!!.sendReq(req)
      }
      val launchFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("launchMiniProgram", launchArgs, launchBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("launchMiniProgram", launchArgs, launchBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("launchMiniProgram", launchArgs, launchBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("launchMiniProgram", launchArgs, launchBody)
        returnClass == String::class.java -> n_2("launchMiniProgram", launchArgs, launchBody)
        else -> s_2("launchMiniProgram", launchArgs, launchBody)
      }
      builder.n()["launchMiniProgram"] = launchFunction

      val miniConverters = builder.o()
      var miniTitleArg = anyTypes.a()[Pair(String::class, false)]
      if (miniTitleArg == null) {
        miniTitleArg = b_2(O_2(String::class, false) { typeOf<String>() }, miniConverters)
      }
      var miniDescriptionArg = anyTypes.a()[Pair(String::class, false)]
      if (miniDescriptionArg == null) {
        miniDescriptionArg = b_2(O_2(String::class, false) { typeOf<String>() }, miniConverters)
      }
      var miniThumbArg = anyTypes.a()[Pair(String::class, false)]
      if (miniThumbArg == null) {
        miniThumbArg = b_2(O_2(String::class, false) { typeOf<String>() }, miniConverters)
      }
      var miniUserNameArg = anyTypes.a()[Pair(String::class, false)]
      if (miniUserNameArg == null) {
        miniUserNameArg = b_2(O_2(String::class, false) { typeOf<String>() }, miniConverters)
      }
      var miniPathArg = anyTypes.a()[Pair(String::class, false)]
      if (miniPathArg == null) {
        miniPathArg = b_2(O_2(String::class, false) { typeOf<String>() }, miniConverters)
      }
      var miniProgramTypeArg = anyTypes.a()[Pair(Int::class, false)]
      if (miniProgramTypeArg == null) {
        miniProgramTypeArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, miniConverters)
      }
      var miniSceneArg = anyTypes.a()[Pair(Int::class, false)]
      if (miniSceneArg == null) {
        miniSceneArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, miniConverters)
      }
      val shareMiniProgramArgs = arrayOf(miniTitleArg, miniDescriptionArg, miniThumbArg, miniUserNameArg, miniPathArg, miniProgramTypeArg, miniSceneArg)
      // Shares a mini-program card into the given scene. The thumbnail can only come from a local
      // file. Any exception, including a failed decode, is logged and rethrown to JavaScript.
      val shareMiniProgramBody: (Array<out Any?>) -> Any? = body@{ args ->
        val title = args[0] as String
        val description = args[1] as String
        val thumbImage = args[2] as String
        val userName = args[3] as String
        val path = args[4] as String
        val miniProgramType = (args[5] as Number).toInt()
        val scene = (args[6] as Number).toInt()
        if (api == null) {
          throw X3.a_2()
        }
        try {
          val miniProgramObj = WXMiniProgramObject()
          miniProgramObj.webpageUrl = "http://www.qq.com" // 固定的网页链接
          miniProgramObj.miniprogramType = miniProgramType
          miniProgramObj.path = path // 小程序页面路径
          miniProgramObj.userName = userName // 小程序原始 id

          val mediaMessage = WXMediaMessage()
          mediaMessage.title = title
          mediaMessage.description = description
          if (thumbImage.isNotEmpty()) {
            val thumbFile = File(thumbImage.replace("file://", ""))
            if (thumbFile.exists()) {
              // The thumbnail file is compressed to about 32 KB, like the other shares. A missing
              // file only logs a warning, and the share goes ahead without a thumbnail.
              mediaMessage.thumbData = compressBitmap(BitmapFactory.decodeFile(thumbFile.path), 32)
            } else {
              Log.w(TAG, "Thumbnail file not found: $thumbImage")
            }
          }
          mediaMessage.mediaObject = miniProgramObj

          val req = SendMessageToWX.Req()
          // Each request gets a transaction id made of a type prefix and the current time. The id
          // is echoed back in onResp's "transaction" field when the response succeeds.
          req.transaction = createTransactionId("miniprogram")
          req.message = mediaMessage
          req.scene = scene

          return@body api!!.sendReq(req)
        } catch (e: Exception) {
          Log.e(TAG, "Share miniprogram failed: " + e.message)
          throw e
        }
      }
      val shareMiniProgramFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("shareMiniProgram", shareMiniProgramArgs, shareMiniProgramBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("shareMiniProgram", shareMiniProgramArgs, shareMiniProgramBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("shareMiniProgram", shareMiniProgramArgs, shareMiniProgramBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("shareMiniProgram", shareMiniProgramArgs, shareMiniProgramBody)
        returnClass == String::class.java -> n_2("shareMiniProgram", shareMiniProgramArgs, shareMiniProgramBody)
        else -> s_2("shareMiniProgram", shareMiniProgramArgs, shareMiniProgramBody)
      }
      builder.n()["shareMiniProgram"] = shareMiniProgramFunction

      val textConverters = builder.o()
      var textArg = anyTypes.a()[Pair(String::class, false)]
      if (textArg == null) {
        textArg = b_2(O_2(String::class, false) { typeOf<String>() }, textConverters)
      }
      var textSceneArg = anyTypes.a()[Pair(Int::class, false)]
      if (textSceneArg == null) {
        textSceneArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, textConverters)
      }
      val shareTextArgs = arrayOf(textArg, textSceneArg)
      // Shares plain text. The same string is also used as the message description, since the SDK
      // message carries no title here.
      val shareTextBody: (Array<out Any?>) -> Any? = body@{ args ->
        val text = args[0] as String
        val scene = (args[1] as Number).toInt()
        if (api == null) {
          throw X3.a_2()
        }
        try {
          // Text
          val textObj = WXTextObject()
          textObj.text = text
          // Media message
          val mediaMessage = WXMediaMessage()
          mediaMessage.mediaObject = textObj
          // The description repeats the text.
          mediaMessage.description = text
          // Request
          // transaction is the unique identifier of the request
          val req = SendMessageToWX.Req()
          req.transaction = createTransactionId("text")
          req.message = mediaMessage
          req.scene = scene
          return@body api!!.sendReq(req)
        } catch (e: Exception) {
          Log.e(TAG, "Share text failed: " + e.message)
          throw e
        }
      }
      val shareTextFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("shareText", shareTextArgs, shareTextBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("shareText", shareTextArgs, shareTextBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("shareText", shareTextArgs, shareTextBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("shareText", shareTextArgs, shareTextBody)
        returnClass == String::class.java -> n_2("shareText", shareTextArgs, shareTextBody)
        else -> s_2("shareText", shareTextArgs, shareTextBody)
      }
      builder.n()["shareText"] = shareTextFunction

      val imageConverters = builder.o()
      var imageArg = anyTypes.a()[Pair(String::class, false)]
      if (imageArg == null) {
        imageArg = b_2(O_2(String::class, false) { typeOf<String>() }, imageConverters)
      }
      var imageSceneArg = anyTypes.a()[Pair(Int::class, false)]
      if (imageSceneArg == null) {
        imageSceneArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, imageConverters)
      }
      val shareImageArgs = arrayOf(imageArg, imageSceneArg)
      // Shares a full image, either downloaded from a URL or read from a local path. A thumbnail
      // of about 32 KB is then made from the image's encoded bytes.
      val shareImageBody: (Array<out Any?>) -> Any? = body@{ args ->
        val image = args[0] as String
        val scene = (args[1] as Number).toInt()
        if (api == null) {
          throw X3.a_2()
        }
        try {
          // 创建WXImageObject，支持本地文件或网络URL
          val imgObj: WXImageObject
          // The "http" prefix also matches "https" URLs. The downloaded bytes go into imageData
          // unchanged, without being decoded first.
          if (image.startsWith("http")) {
            // 网络图片
            imgObj = WXImageObject()
            imgObj.imageData = imageUrl2Bytes(image)
          } else {
            // 本地文件
            val imagePath = if (image.startsWith("file://")) image.substring(7) else image
            val fis: FileInputStream = FileInputStream(imagePath)
            val bmp = BitmapFactory.decodeStream(fis)
            fis.close()
            // The bitmap constructor produces imageData from bmp, so the thumbnail step below
            // works the same for both branches.
            imgObj = WXImageObject(bmp)
          }

          val mediaMessage = WXMediaMessage()
          mediaMessage.mediaObject = imgObj

          // 生成缩略图
          val imageData = imgObj.imageData
          // The thumbnail step is skipped when imageData is null, and the image is sent without a
          // thumbnail.
          if (imageData != null) {
            val bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
            mediaMessage.thumbData = compressBitmap(bmp, 32) // 压缩缩略图
            // The temporary bitmap decoded for the thumbnail is released once its compressed bytes
            // are stored.
            bmp.recycle()
          }

          val req = SendMessageToWX.Req()
          req.transaction = createTransactionId("img")
          req.message = mediaMessage
          req.scene = scene
          return@body api!!.sendReq(req)
        } catch (e: Exception) {
          Log.e(TAG, "Share image failed: " + e.message)
          throw e
        }
      }
      val shareImageFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("shareImage", shareImageArgs, shareImageBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("shareImage", shareImageArgs, shareImageBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("shareImage", shareImageArgs, shareImageBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("shareImage", shareImageArgs, shareImageBody)
        returnClass == String::class.java -> n_2("shareImage", shareImageArgs, shareImageBody)
        else -> s_2("shareImage", shareImageArgs, shareImageBody)
      }
      builder.n()["shareImage"] = shareImageFunction

      val localImageConverters = builder.o()
      var localImageArg = anyTypes.a()[Pair(String::class, false)]
      if (localImageArg == null) {
        localImageArg = b_2(O_2(String::class, false) { typeOf<String>() }, localImageConverters)
      }
      var localImageSceneArg = anyTypes.a()[Pair(Int::class, false)]
      if (localImageSceneArg == null) {
        localImageSceneArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, localImageConverters)
      }
      val shareLocalImageArgs = arrayOf(localImageArg, localImageSceneArg)
      // Local-only version of shareImage. The one decoded bitmap supplies both the image object
      // and the thumbnail.
      val shareLocalImageBody: (Array<out Any?>) -> Any? = body@{ args ->
        val imageSrc = args[0] as String
        val scene = (args[1] as Number).toInt()
        if (api == null) {
          throw X3.a_2()
        }
        try {
          val imagePath = if (imageSrc.startsWith("file://")) imageSrc.substring(7) else imageSrc
          val fis: FileInputStream = FileInputStream(imagePath)
          val bmp = BitmapFactory.decodeStream(fis)
          fis.close()
          val imgObj = WXImageObject(bmp)

          val mediaMessage = WXMediaMessage()
          mediaMessage.mediaObject = imgObj
          mediaMessage.thumbData = compressBitmap(bmp, 32) // 压缩缩略图
          // Recycling has to come after both WXImageObject(bmp) and compressBitmap have used the
          // bitmap. Recycling earlier would hand compressBitmap a recycled bitmap.
          bmp.recycle()

          val req = SendMessageToWX.Req()
          req.transaction = createTransactionId("img")
          req.message = mediaMessage
          req.scene = scene
          return@body api!!.sendReq(req)
        } catch (e: Exception) {
          Log.e(TAG, "Share local image failed: " + e.message)
          throw e
        }
      }
      val shareLocalImageFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("shareLocalImage", shareLocalImageArgs, shareLocalImageBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("shareLocalImage", shareLocalImageArgs, shareLocalImageBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("shareLocalImage", shareLocalImageArgs, shareLocalImageBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("shareLocalImage", shareLocalImageArgs, shareLocalImageBody)
        returnClass == String::class.java -> n_2("shareLocalImage", shareLocalImageArgs, shareLocalImageBody)
        else -> s_2("shareLocalImage", shareLocalImageArgs, shareLocalImageBody)
      }
      builder.n()["shareLocalImage"] = shareLocalImageFunction

      val webpageConverters = builder.o()
      var webpageUrlArg = anyTypes.a()[Pair(String::class, false)]
      if (webpageUrlArg == null) {
        webpageUrlArg = b_2(O_2(String::class, false) { typeOf<String>() }, webpageConverters)
      }
      var webpageTitleArg = anyTypes.a()[Pair(String::class, false)]
      if (webpageTitleArg == null) {
        webpageTitleArg = b_2(O_2(String::class, false) { typeOf<String>() }, webpageConverters)
      }
      var webpageDescriptionArg = anyTypes.a()[Pair(String::class, false)]
      if (webpageDescriptionArg == null) {
        webpageDescriptionArg = b_2(O_2(String::class, false) { typeOf<String>() }, webpageConverters)
      }
      var webpageThumbArg = anyTypes.a()[Pair(String::class, false)]
      if (webpageThumbArg == null) {
        webpageThumbArg = b_2(O_2(String::class, false) { typeOf<String>() }, webpageConverters)
      }
      var webpageSceneArg = anyTypes.a()[Pair(Int::class, false)]
      if (webpageSceneArg == null) {
        webpageSceneArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, webpageConverters)
      }
      val shareWebpageArgs = arrayOf(webpageUrlArg, webpageTitleArg, webpageDescriptionArg, webpageThumbArg, webpageSceneArg)
      // Shares a link card. Unlike the outer failures, a thumbnail that fails to load is only
      // logged, and the share is still sent without a thumbnail.
      val shareWebpageBody: (Array<out Any?>) -> Any? = body@{ args ->
        val webpageUrl = args[0] as String
        val title = args[1] as String
        val description = args[2] as String
        val thumbImage = args[3] as String
        val scene = (args[4] as Number).toInt()
        if (api == null) {
          throw X3.a_2()
        }
        try {
          val webpage = WXWebpageObject()
          webpage.webpageUrl = webpageUrl

          // The object passed to the constructor becomes the message's media object, so no
          // separate mediaObject assignment is needed.
          val mediaMessage = WXMediaMessage(webpage)
          mediaMessage.title = title
          mediaMessage.description = description
          // Blank or whitespace-only thumbnail strings skip loading altogether.
          if (thumbImage.isNotBlank()) {
            try {
              if (thumbImage.startsWith("http")) {
                // An http thumbnail is downloaded, then compressed to about 32 KB like local files.
                mediaMessage.thumbData = imageUrl2Bytes(thumbImage).let { compressBitmap(BitmapFactory.decodeByteArray(it, 0, it.size), 32) }
              } else {
                val imagePath = if (thumbImage.startsWith("file://")) thumbImage.substring(7) else thumbImage
                val fis: FileInputStream = FileInputStream(imagePath)
                val bmp = BitmapFactory.decodeStream(fis)
                fis.close()
                mediaMessage.thumbData = compressBitmap(bmp, 32) // 压缩缩略图
                bmp.recycle()
              }
            } catch (e: Exception) {
              // Catching here limits thumbnail failures, such as an HTTP error, a missing file or
              // a decode problem, to losing the thumbnail. Errors from building the request still
              // reach the outer catch.
              Log.w(TAG, "Failed to load thumb image: " + e.message)
              // 不设置缩略图继续分享
            }
          }

          val req = SendMessageToWX.Req()
          req.transaction = createTransactionId("webpage")
          req.message = mediaMessage
          req.scene = scene
          return@body api!!.sendReq(req)
        } catch (e: Exception) {
          Log.e(TAG, "Share webpage failed: " + e.message)
          throw e
        }
      }
      val shareWebpageFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("shareWebpage", shareWebpageArgs, shareWebpageBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("shareWebpage", shareWebpageArgs, shareWebpageBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("shareWebpage", shareWebpageArgs, shareWebpageBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("shareWebpage", shareWebpageArgs, shareWebpageBody)
        returnClass == String::class.java -> n_2("shareWebpage", shareWebpageArgs, shareWebpageBody)
        else -> s_2("shareWebpage", shareWebpageArgs, shareWebpageBody)
      }
      builder.n()["shareWebpage"] = shareWebpageFunction

      val invoiceConverters = builder.o()
      var invoiceTimestampArg = anyTypes.a()[Pair(Int::class, false)]
      if (invoiceTimestampArg == null) {
        invoiceTimestampArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, invoiceConverters)
      }
      var invoiceNonceArg = anyTypes.a()[Pair(String::class, false)]
      if (invoiceNonceArg == null) {
        invoiceNonceArg = b_2(O_2(String::class, false) { typeOf<String>() }, invoiceConverters)
      }
      var invoiceCardSignArg = anyTypes.a()[Pair(String::class, false)]
      if (invoiceCardSignArg == null) {
        invoiceCardSignArg = b_2(O_2(String::class, false) { typeOf<String>() }, invoiceConverters)
      }
      var invoiceSignTypeArg = anyTypes.a()[Pair(String::class, false)]
      if (invoiceSignTypeArg == null) {
        invoiceSignTypeArg = b_2(O_2(String::class, false) { typeOf<String>() }, invoiceConverters)
      }
      val chooseInvoiceArgs = arrayOf(invoiceTimestampArg, invoiceNonceArg, invoiceCardSignArg, invoiceSignTypeArg)
      // Opens WeChat's card package, limited to invoices. The chosen items come back through
      // onResp as "WXChooseInvoiceResp.Resp" with cardItemList.
      val chooseInvoiceBody: (Array<out Any?>) -> Any? = body@{ args ->
        val timestamp = (args[0] as Number).toInt()
        val nonceStr = args[1] as String
        val cardSign = args[2] as String
        val signType = args[3] as String
        if (api == null) {
          throw X3.a_2()
        }
        try {
          val request = ChooseCardFromWXCardPackage.Req()
          // Uses the appId from the current registration, which is non-blank here because the api
          // null check passed.
          request.appId = appId
          request.cardType = "INVOICE" // 固定值：发票
          // The timestamp arrives as a number and is sent as its decimal string, so 1234 becomes
          // "1234".
          request.timeStamp = timestamp.toString() // 时间戳字符串
          request.nonceStr = nonceStr // 随机字符串
          request.cardSign = cardSign // 签名
          request.signType = signType // 签名类型
          return@body api!!.sendReq(request)
        } catch (e: Exception) {
          Log.e(TAG, "Choose invoice failed: " + e.message)
          throw e
        }
      }
      val chooseInvoiceFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("chooseInvoice", chooseInvoiceArgs, chooseInvoiceBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("chooseInvoice", chooseInvoiceArgs, chooseInvoiceBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("chooseInvoice", chooseInvoiceArgs, chooseInvoiceBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("chooseInvoice", chooseInvoiceArgs, chooseInvoiceBody)
        returnClass == String::class.java -> n_2("chooseInvoice", chooseInvoiceArgs, chooseInvoiceBody)
        else -> s_2("chooseInvoice", chooseInvoiceArgs, chooseInvoiceBody)
      }
      builder.n()["chooseInvoice"] = chooseInvoiceFunction

      val subscribeConverters = builder.o()
      var subscribeSceneArg = anyTypes.a()[Pair(Int::class, false)]
      if (subscribeSceneArg == null) {
        subscribeSceneArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, subscribeConverters)
      }
      var subscribeTemplateArg = anyTypes.a()[Pair(String::class, false)]
      if (subscribeTemplateArg == null) {
        subscribeTemplateArg = b_2(O_2(String::class, false) { typeOf<String>() }, subscribeConverters)
      }
      var subscribeReservedArg = anyTypes.a()[Pair(String::class, false)]
      if (subscribeReservedArg == null) {
        subscribeReservedArg = b_2(O_2(String::class, false) { typeOf<String>() }, subscribeConverters)
      }
      val subscribeMessageArgs = arrayOf(subscribeSceneArg, subscribeTemplateArg, subscribeReservedArg)
      // Asks the user to accept a one-time subscription message. The user's choice comes back
      // through onResp as "WXSubscribeMsgReq.Resp" with templateID, scene, action and reserved.
      val subscribeMessageBody: (Array<out Any?>) -> Any? = body@{ args ->
        val scene = (args[0] as Number).toInt()
        val templateId = args[1] as String
        val reserved = args[2] as String
        if (api == null) {
          throw X3.a_2()
        }
        try {
          val req = SubscribeMessage.Req()
          req.scene = scene
          req.templateID = templateId // 模板ID
          req.reserved = reserved
          return@body api!!.sendReq(req)
        } catch (e: Exception) {
          Log.e(TAG, "Subscribe message failed: " + e.message)
          throw e
        }
      }
      val subscribeMessageFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("subscribeMessage", subscribeMessageArgs, subscribeMessageBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("subscribeMessage", subscribeMessageArgs, subscribeMessageBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("subscribeMessage", subscribeMessageArgs, subscribeMessageBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("subscribeMessage", subscribeMessageArgs, subscribeMessageBody)
        returnClass == String::class.java -> n_2("subscribeMessage", subscribeMessageArgs, subscribeMessageBody)
        else -> s_2("subscribeMessage", subscribeMessageArgs, subscribeMessageBody)
      }
      builder.n()["subscribeMessage"] = subscribeMessageFunction

      // 打开客服界面
      val chatConverters = builder.o()
      var chatCorpIdArg = anyTypes.a()[Pair(String::class, false)]
      if (chatCorpIdArg == null) {
        chatCorpIdArg = b_2(O_2(String::class, false) { typeOf<String>() }, chatConverters)
      }
      var chatUrlArg = anyTypes.a()[Pair(String::class, false)]
      if (chatUrlArg == null) {
        chatUrlArg = b_2(O_2(String::class, false) { typeOf<String>() }, chatConverters)
      }
      val customerServiceChatArgs = arrayOf(chatCorpIdArg, chatUrlArg)
      // Opens a WeChat customer-service chat for the given corpId and url. Its successful response
      // has no branch of its own in onResp, so it is reported as "SendMessageToWX.Resp".
      val customerServiceChatBody: (Array<out Any?>) -> Any? = body@{ args ->
        val corpId = args[0] as String
        val url = args[1] as String
        if (api == null) {
          throw X3.a_2()
        }
        try {
          val req = WXOpenCustomerServiceChat.Req()
          req.corpId = corpId // 企业ID
          req.url = url // 会话来源URL
          return@body api!!.sendReq(req)
        } catch (e: Exception) {
          Log.e(TAG, "Open customer service chat failed: " + e.message)
          throw e
        }
      }
      val customerServiceChatFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("openCustomerServiceChat", customerServiceChatArgs, customerServiceChatBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("openCustomerServiceChat", customerServiceChatArgs, customerServiceChatBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("openCustomerServiceChat", customerServiceChatArgs, customerServiceChatBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("openCustomerServiceChat", customerServiceChatArgs, customerServiceChatBody)
        returnClass == String::class.java -> n_2("openCustomerServiceChat", customerServiceChatArgs, customerServiceChatBody)
        else -> s_2("openCustomerServiceChat", customerServiceChatArgs, customerServiceChatBody)
      }
      builder.n()["openCustomerServiceChat"] = customerServiceChatFunction

      val musicConverters = builder.o()
      var musicUrlArg = anyTypes.a()[Pair(String::class, false)]
      if (musicUrlArg == null) {
        musicUrlArg = b_2(O_2(String::class, false) { typeOf<String>() }, musicConverters)
      }
      var musicLowBandUrlArg = anyTypes.a()[Pair(String::class, false)]
      if (musicLowBandUrlArg == null) {
        musicLowBandUrlArg = b_2(O_2(String::class, false) { typeOf<String>() }, musicConverters)
      }
      var musicDataUrlArg = anyTypes.a()[Pair(String::class, false)]
      if (musicDataUrlArg == null) {
        musicDataUrlArg = b_2(O_2(String::class, false) { typeOf<String>() }, musicConverters)
      }
      var musicLowBandDataUrlArg = anyTypes.a()[Pair(String::class, false)]
      if (musicLowBandDataUrlArg == null) {
        musicLowBandDataUrlArg = b_2(O_2(String::class, false) { typeOf<String>() }, musicConverters)
      }
      var musicTitleArg = anyTypes.a()[Pair(String::class, false)]
      if (musicTitleArg == null) {
        musicTitleArg = b_2(O_2(String::class, false) { typeOf<String>() }, musicConverters)
      }
      var musicDescriptionArg = anyTypes.a()[Pair(String::class, false)]
      if (musicDescriptionArg == null) {
        musicDescriptionArg = b_2(O_2(String::class, false) { typeOf<String>() }, musicConverters)
      }
      var musicThumbArg = anyTypes.a()[Pair(String::class, false)]
      if (musicThumbArg == null) {
        musicThumbArg = b_2(O_2(String::class, false) { typeOf<String>() }, musicConverters)
      }
      var musicSceneArg = anyTypes.a()[Pair(Int::class, false)]
      if (musicSceneArg == null) {
        musicSceneArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, musicConverters)
      }
      val shareMusicArgs = arrayOf(musicUrlArg, musicLowBandUrlArg, musicDataUrlArg, musicLowBandDataUrlArg, musicTitleArg, musicDescriptionArg, musicThumbArg, musicSceneArg)
      // Shares a music card. The four URLs are copied as given, and the thumbnail follows the same
      // load-or-skip rules as shareWebpage.
      val shareMusicBody: (Array<out Any?>) -> Any? = body@{ args ->
        val musicUrl = args[0] as String
        val musicLowBandUrl = args[1] as String
        val musicDataUrl = args[2] as String
        val musicLowBandDataUrl = args[3] as String
        val title = args[4] as String
        val description = args[5] as String
        val thumbImage = args[6] as String
        val scene = (args[7] as Number).toInt()
        if (api == null) {
          throw X3.a_2()
        }
        try {
          val music = WXMusicObject()
          music.musicUrl = musicUrl
          music.musicLowBandUrl = musicLowBandUrl
          music.musicDataUrl = musicDataUrl
          music.musicLowBandDataUrl = musicLowBandDataUrl

          val mediaMessage = WXMediaMessage()
          mediaMessage.mediaObject = music
          mediaMessage.title = title
          mediaMessage.description = description
          // The thumbnail is optional: a blank string sends the card without one.
          if (thumbImage.isNotBlank()) {
            try {
              if (thumbImage.startsWith("http")) {
                // As with webpages, a remote thumbnail is compressed, and a failed load only drops
                // the thumbnail.
                mediaMessage.thumbData = imageUrl2Bytes(thumbImage).let { compressBitmap(BitmapFactory.decodeByteArray(it, 0, it.size), 32) }
              } else {
                val imagePath = if (thumbImage.startsWith("file://")) thumbImage.substring(7) else thumbImage
                val fis: FileInputStream = FileInputStream(imagePath)
                val bmp = BitmapFactory.decodeStream(fis)
                fis.close()
                mediaMessage.thumbData = compressBitmap(bmp, 32)
                bmp.recycle()
              }
            } catch (e: Exception) {
              Log.w(TAG, "Failed to load thumb image: " + e.message)
              // 不设置缩略图继续分享
            }
          }

          val req = SendMessageToWX.Req()
          req.transaction = createTransactionId("music")
          req.message = mediaMessage
          req.scene = scene
          return@body api!!.sendReq(req)
        } catch (e: Exception) {
          Log.e(TAG, "Share music failed: " + e.message)
          throw e
        }
      }
      val shareMusicFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("shareMusic", shareMusicArgs, shareMusicBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("shareMusic", shareMusicArgs, shareMusicBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("shareMusic", shareMusicArgs, shareMusicBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("shareMusic", shareMusicArgs, shareMusicBody)
        returnClass == String::class.java -> n_2("shareMusic", shareMusicArgs, shareMusicBody)
        else -> s_2("shareMusic", shareMusicArgs, shareMusicBody)
      }
      builder.n()["shareMusic"] = shareMusicFunction

      val videoConverters = builder.o()
      var videoUrlArg = anyTypes.a()[Pair(String::class, false)]
      if (videoUrlArg == null) {
        videoUrlArg = b_2(O_2(String::class, false) { typeOf<String>() }, videoConverters)
      }
      var videoLowBandUrlArg = anyTypes.a()[Pair(String::class, false)]
      if (videoLowBandUrlArg == null) {
        videoLowBandUrlArg = b_2(O_2(String::class, false) { typeOf<String>() }, videoConverters)
      }
      var videoTitleArg = anyTypes.a()[Pair(String::class, false)]
      if (videoTitleArg == null) {
        videoTitleArg = b_2(O_2(String::class, false) { typeOf<String>() }, videoConverters)
      }
      var videoDescriptionArg = anyTypes.a()[Pair(String::class, false)]
      if (videoDescriptionArg == null) {
        videoDescriptionArg = b_2(O_2(String::class, false) { typeOf<String>() }, videoConverters)
      }
      var videoThumbArg = anyTypes.a()[Pair(String::class, false)]
      if (videoThumbArg == null) {
        videoThumbArg = b_2(O_2(String::class, false) { typeOf<String>() }, videoConverters)
      }
      var videoSceneArg = anyTypes.a()[Pair(Int::class, false)]
      if (videoSceneArg == null) {
        videoSceneArg = b_2(O_2(Int::class, false) { typeOf<Int>() }, videoConverters)
      }
      val shareVideoArgs = arrayOf(videoUrlArg, videoLowBandUrlArg, videoTitleArg, videoDescriptionArg, videoThumbArg, videoSceneArg)
      // Shares a video card by URL. The thumbnail follows the same rules as shareWebpage and
      // shareMusic.
      val shareVideoBody: (Array<out Any?>) -> Any? = body@{ args ->
        val videoUrl = args[0] as String
        val videoLowBandUrl = args[1] as String
        val title = args[2] as String
        val description = args[3] as String
        val thumbImage = args[4] as String
        val scene = (args[5] as Number).toInt()
        if (api == null) {
          throw X3.a_2()
        }
        try {
          val video = WXVideoObject()
          video.videoUrl = videoUrl
          video.videoLowBandUrl = videoLowBandUrl

          val mediaMessage = WXMediaMessage(video)
          mediaMessage.title = title
          mediaMessage.description = description
          if (thumbImage.isNotBlank()) {
            try {
              if (thumbImage.startsWith("http")) {
                // Same thumbnail rules as shareWebpage: remote and local images are compressed to
                // about 32 KB, and failures are logged and skipped.
                mediaMessage.thumbData = imageUrl2Bytes(thumbImage).let { compressBitmap(BitmapFactory.decodeByteArray(it, 0, it.size), 32) }
              } else {
                val imagePath = if (thumbImage.startsWith("file://")) thumbImage.substring(7) else thumbImage
                val fis: FileInputStream = FileInputStream(imagePath)
                val bmp = BitmapFactory.decodeStream(fis)
                fis.close()
                mediaMessage.thumbData = compressBitmap(bmp, 32) // 压缩缩略图
                bmp.recycle()
              }
            } catch (e: Exception) {
              Log.w(TAG, "Failed to load thumb image: " + e.message)
            }
          }

          val req = SendMessageToWX.Req()
          req.transaction = createTransactionId("video")
          req.message = mediaMessage
          req.scene = scene
          return@body api!!.sendReq(req)
        } catch (e: Exception) {
          Log.e(TAG, "Share video failed: " + e.message)
          throw e
        }
      }
      val shareVideoFunction: s_2 = when {
        returnClass == intClass -> I5.l_2("shareVideo", shareVideoArgs, shareVideoBody)
        returnClass == Boolean::class.javaPrimitiveType -> h_2("shareVideo", shareVideoArgs, shareVideoBody)
        returnClass == Double::class.javaPrimitiveType -> i_2("shareVideo", shareVideoArgs, shareVideoBody)
        returnClass == Float::class.javaPrimitiveType -> I5.j_2("shareVideo", shareVideoArgs, shareVideoBody)
        returnClass == String::class.java -> n_2("shareVideo", shareVideoArgs, shareVideoBody)
        else -> s_2("shareVideo", shareVideoArgs, shareVideoBody)
      }
      builder.n()["shareVideo"] = shareVideoFunction

      // Returns the finished definition. The finally block still runs after this return.
      return builder.u()
    } finally {
      X.a_2.f()
    }
  }

  /**
   * Called by the SDK during api.handleIntent when WeChat starts a request toward this app. type,
   * openId and transaction are always included. Type-specific fields are added, a type-specific
   * event is emitted, and then the same map goes out as "Wechat_Req".
   */
  override fun onReq(baseReq: BaseReq) {
    Log.d(TAG, "call onReq")

    val message = mutableMapOf<String, Any?>()
    message["type"] = baseReq.type
    message["openId"] = baseReq.openId
    message["transaction"] = baseReq.transaction

    // Every request emits exactly two events: its specific name, or "UnknowFromWX.Req" for
    // unrecognized types, followed by "Wechat_Req".
    when (baseReq) {
      is GetMessageFromWX.Req -> {
        message["event"] = "GetMessageFromWX.Req"
        message["username"] = baseReq.username
        message["lang"] = baseReq.lang
        message["country"] = baseReq.country
        k("GetMessageFromWX.Req", message)
      }

      is ShowMessageFromWX.Req -> {
        message["event"] = "ShowMessageFromWX.Req"
        message["lang"] = baseReq.lang
        message["country"] = baseReq.country
        // The nested message can be null, and then messageExt and messageAction are left out of
        // the map instead of being sent as null.
        if (baseReq.message != null) {
          message["messageExt"] = baseReq.message.messageExt
          message["messageAction"] = baseReq.message.messageAction
        }
        k("ShowMessageFromWX.Req", message)
      }

      else -> {
        message["event"] = "UnknowFromWX.Req"
        k("UnknowFromWX.Req", message)
      }
    }

    // The same map is emitted again under the generic name, so a listener on "Wechat_Req" sees
    // every request whatever its type.
    k("Wechat_Req", message)
    Log.d(TAG, "sendEvent on onReq")
  }

  /**
   * Called by the SDK during api.handleIntent with the result of an earlier sendReq. errCode,
   * errStr and type are always sent. Only a response with errCode ERR_OK (0) gets openId,
   * transaction and a type-specific event. A cancelled or failed response is delivered only as
   * "Wechat_Resp".
   */
  override fun onResp(baseResp: BaseResp) {
    Log.d(TAG, "call onResp")

    val message = mutableMapOf<String, Any?>()
    message["errCode"] = baseResp.errCode
    message["errStr"] = baseResp.errStr
    message["type"] = baseResp.type

    // For example, a user-cancelled login has a non-zero errCode. It skips this block, so no
    // "SendAuth.Resp" event fires, and listeners must watch "Wechat_Resp" to learn of it.
    if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
      message["openId"] = baseResp.openId
      message["transaction"] = baseResp.transaction

      // The branch is chosen by the response's runtime class. The event name sent to JavaScript is
      // not always the SDK class name; for example, WXLaunchMiniProgram.Resp goes out as
      // "WXLaunchMiniProgramReq.Resp".
      when (baseResp) {
        is SendAuth.Resp -> {
          message["event"] = "SendAuth.Resp"
          message["code"] = baseResp.code
          message["state"] = baseResp.state
          message["lang"] = baseResp.lang
          message["country"] = baseResp.country
          k("SendAuth.Resp", message)
        }

        is WXLaunchMiniProgram.Resp -> {
          message["event"] = "WXLaunchMiniProgramReq.Resp"
          message["extMsg"] = baseResp.extMsg
          k("WXLaunchMiniProgramReq.Resp", message)
        }

        is ChooseCardFromWXCardPackage.Resp -> {
          message["event"] = "WXChooseInvoiceResp.Resp"
          message["cardItemList"] = baseResp.cardItemList
          k("WXChooseInvoiceResp.Resp", message)
        }

        is SubscribeMessage.Resp -> {
          message["event"] = "WXSubscribeMsgReq.Resp"
          message["templateID"] = baseResp.templateID // 也就是模板ID
          message["scene"] = baseResp.scene // 场景枚举值
          message["action"] = baseResp.action // 动作枚举值
          message["reserved"] = baseResp.reserved
          // openId was already set in the ERR_OK block above. This line writes the same value
          // again.
          message["openId"] = baseResp.openId
          k("WXSubscribeMsgReq.Resp", message)
        }

        else -> {
          // Every other successful response, including responses to share and customer-service
          // requests, is reported under this one name.
          message["event"] = "SendMessageToWX.Resp"
          k("SendMessageToWX.Resp", message)
        }
      }
    }

    // Emitted for every response, successful or not, after any type-specific event.
    k("Wechat_Resp", message)
    Log.d(TAG, "sendEvent on onResp")
  }

  /**
   * Passes an intent to the SDK when a registration exists. The SDK parses it and calls back onReq
   * or onResp on this instance. With no api, the intent is stored as pendingIntent and replaces
   * any earlier one, until registerApp picks it up.
   */
  private fun handleIntent(intent: Intent) {
    Log.d(TAG, "call handleIntent")

    if (api != null) {
      // Clearing first means a pending intent is consumed exactly once, even when this call came
      // from registerApp's pending-intent step.
      pendingIntent = null
      this.api!!.handleIntent(intent, this)
    } else {
      pendingIntent = intent
      Log.w(TAG, "api is null, cannot handle intent, wait for registerApp to finish")
    }
  }

  //#region Broadcast
  private val receiver = object : BroadcastReceiver() {
    // Handles WeChat's refresh broadcast by registering the current appId again. It does nothing
    // while no registration exists. Both checks are needed because the receiver can outlive an
    // unregisterApp call.
    override fun onReceive(context: Context, intent: Intent) {
      if (api != null && appId.isNotBlank()) {
        Log.i(TAG, "Wechat registerApp($appId) successfully by BroadcastReceiver")
        api!!.registerApp(appId)
      }
    }
  }
  //#endregion

  //#region Utils
  private fun imageUrl2Bytes(urlString: String): ByteArray {
    // Downloads a URL's whole body into memory. HttpURLConnection throws from getInputStream on an
    // error status such as 404. shareImage rethrows that to JavaScript, while the thumbnail
    // loaders catch it and share without a thumbnail.
    val connection = URL(urlString).openConnection() as HttpURLConnection
    // use closes the buffered and raw streams even when reading throws. The also block disconnects
    // only after the bytes are returned.
    return connection.inputStream.use { inputStream ->
      BufferedInputStream(inputStream).use { stream ->
        val outputStream = ByteArrayOutputStream()
        // Reads in 2048-byte chunks until read returns -1. For example, a 5000-byte body arrives
        // as 2048, 2048 and 904 bytes.
        val buffer = ByteArray(2048)
        while (true) {
          val read = stream.read(buffer)
          if (read == -1) {
            break
          }
          outputStream.write(buffer, 0, read)
        }
        outputStream.toByteArray()
      }
    }.also { connection.disconnect() }
  }

  /**
   * Encodes the bitmap as JPEG, lowering quality until the result is at most maxKB whole kilobytes
   * or quality reaches 0. At quality 0 the bytes are returned even if still too large, so the
   * limit is a target, not a guarantee.
   */
  private fun compressBitmap(bitmap: Bitmap, maxKB: Int): ByteArray {
    val outputStream = ByteArrayOutputStream()
    var quality = 100
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
    // Sizes use integer division, so with maxKB 32 a 33,700-byte result counts as 32 KB (33700 /
    // 1024 = 32) and passes. The reset clears the previous attempt so each loop measures only the
    // newest encoding.
    while (outputStream.toByteArray().size / 1024 > maxKB && quality > 0) {
      outputStream.reset()
      // Quality drops by 10 down to 10, then by 1, so the sequence is 100, 90, ..., 10, 9, ..., 0.
      // That is at most 19 re-encodings after the first.
      quality -= if (quality > 10) 10 else 1
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
    }
    return outputStream.toByteArray()
  }

  /**
   * Joins the type prefix to the current time in milliseconds with no separator. For example,
   * "text" at 1234567 ms gives "text1234567".
   */
  private fun createTransactionId(type: String): String {
    return type + System.currentTimeMillis()
  }
  //#endregion
}
