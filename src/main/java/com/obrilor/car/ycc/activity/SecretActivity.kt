/*
 * Shows the bundled secret.html asset in a WebView, with a back arrow that closes the screen.
 * Setting a WebViewClient keeps page navigation inside the view instead of handing it to a
 * browser. The settings turn on JavaScript, zoom with built-in controls, a wide viewport fitted to
 * the screen, app cache and DOM storage.
 */
package com.obrilor.car.ycc.activity

import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.obrilor.car.ycc.R

import kotlinx.android.synthetic.main.secret_layout.*

class SecretActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.secret_layout)
        secret_arrow_back.setOnClickListener{finish()}

        secret_webview.loadUrl("file:android_asset/secret.html")
        secret_webview.webViewClient = WebViewClient()
        secret_webview.settings.setJavaScriptCanOpenWindowsAutomatically(true)
//支持js
        secret_webview.settings.javaScriptEnabled = true
//支持缩放
        secret_webview.settings.setSupportZoom(true)
//设置内置的缩放控件
        secret_webview.settings.setBuiltInZoomControls(true)
//设置自适应屏幕，两者合用
        secret_webview.settings.setUseWideViewPort(true)
//缩放至屏幕的大小
        secret_webview.settings.setLoadWithOverviewMode(true)
        secret_webview.settings.setAppCacheEnabled(true)
        secret_webview.settings.domStorageEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

}
