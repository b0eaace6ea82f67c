/*
 * Shows a news web page in a WebView and lets the back key move through that page's history.
 * onViewCreated loads the page and sets up the WebView. onKeyDown, an override of BaseFragment,
 * uses up a back press only when the WebView has history to go back to.
 */
package com.obrilor.car.ycc.fragment

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.obrilor.car.ycc.BaseFragment
import com.obrilor.car.ycc.R

class HotFragment : BaseFragment() {

    private var mContext: Context? = null

    /**
     * Returns true only for a back key when the WebView could go back and did. Returns false for
     * other keys, a null event or an empty history, leaving the key to the caller.
     */
    override fun onKeyDown(event: KeyEvent?): Boolean {
        if (event != null) {
            return if(event.keyCode == KeyEvent.KEYCODE_BACK){
                if (requireView().findViewById<WebView>(R.id.mWebView).canGoBack()) {
                    requireView().findViewById<WebView>(R.id.mWebView).goBack()
                    return true
                }
                false
            } else {
                false
            }
        } else {
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = activity
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.hot_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 此方法在onCreateView之后执行
        // 在Fragment中加载网页
        view.findViewById<WebView>(R.id.mWebView)?.loadUrl("https://news.example/?appname=youchecha&op=news")
        // With a plain WebViewClient, tapped links load inside this WebView rather than in another
        // app.
        view.findViewById<WebView>(R.id.mWebView).webViewClient = WebViewClient()
        view.findViewById<WebView>(R.id.mWebView).settings.javaScriptCanOpenWindowsAutomatically = true
        // Scripts may run and may open windows without a user gesture.
        view.findViewById<WebView>(R.id.mWebView).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.mWebView).settings.setSupportZoom(true) //设置是否支持缩放
        view.findViewById<WebView>(R.id.mWebView).settings.builtInZoomControls = true //设置内置的缩放控件。若为false，则该WebView不可缩放
        view.findViewById<WebView>(R.id.mWebView).settings.useWideViewPort = true //支持viewport宽视口
        view.findViewById<WebView>(R.id.mWebView).settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        // App cache and DOM storage let the page keep data between loads.
        view.findViewById<WebView>(R.id.mWebView).settings.setAppCacheEnabled(true)
        view.findViewById<WebView>(R.id.mWebView).settings.domStorageEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
