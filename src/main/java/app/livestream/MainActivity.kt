package app.livestream

import android.app.Activity
import android.os.Bundle
import com.melvotor.tencent.wechat.WechatModule
import expo.modules.kotlin.AppContext

/**
 * The app's start: loads the Expo modules over this activity and destroys them with it.
 */
class MainActivity : Activity() {
    lateinit var appContext: AppContext
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = AppContext(this, listOf(WechatModule(), TencentLiveModule()))
    }

    override fun onDestroy() {
        appContext.destroy()
        super.onDestroy()
    }
}
