/*
 * Shows the bundled user.html agreement page in a WebView, with a back arrow that finishes the
 * activity. Setting a WebViewClient keeps page navigation inside the view. The settings enable
 * JavaScript and its automatic window opening, zoom with built-in controls, a wide viewport with
 * overview fit, app cache and DOM storage, matching the setup of the secret page screen.
 */
package com.obrilor.car.ycc.activity

import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.obrilor.car.ycc.R

import kotlinx.android.synthetic.main.user_layout.*

class UserAgreementActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_layout)

        user_arrow_back.setOnClickListener{finish()}

        user_webview.loadUrl("file:android_asset/user.html")
        user_webview.webViewClient = WebViewClient()
        user_webview?.settings?.setAppCacheEnabled(true)
        user_webview.settings.setJavaScriptCanOpenWindowsAutomatically(true)
//支持js
        user_webview.settings.javaScriptEnabled = true
//支持缩放
        user_webview.settings.setSupportZoom(true)
//设置内置的缩放控件
        user_webview.settings.setBuiltInZoomControls(true)
//设置自适应屏幕，两者合用
        user_webview.settings.setUseWideViewPort(true)
//缩放至屏幕的大小
        user_webview.settings.setLoadWithOverviewMode(true)
        user_webview.settings.setAppCacheEnabled(true)
        user_webview.settings.domStorageEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }
}
