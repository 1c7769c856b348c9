/*
 * Android activity that hands each intent it gets, at creation or on redelivery, to
 * WechatModule.routeIntent together with itself, then closes.
 */
package com.melvotor.tencent.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

/**
 * 微信回调入口 Activity：
 * - 收到结果后立即 finish()；
 * - 分发由 WechatModule.routeIntent(intent, activity) 统一处理。
 */
class WXEntryActivity : Activity() {

    companion object {

        private val TAG = WXEntryActivity::class.java.simpleName

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate called")
        super.onCreate(savedInstanceState)
        WechatModule.routeIntent(intent, this) // 分发结果
        finish() // 立即销毁
    }

    override fun onNewIntent(intent: Intent?) {
        Log.d(TAG, "onNewIntent called")
        super.onNewIntent(intent)
        // Stores the redelivered intent so later getIntent calls return it instead of the launch
        // intent.
        setIntent(intent)
        // A null redelivered intent is not routed, but the activity still finishes below.
        intent?.let {
            WechatModule.routeIntent(it, this) // 分发结果
        }
        finish() // 立即销毁
    }
}
