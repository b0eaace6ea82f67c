/*
 * Checks pages reached from MainActivity's tabs: the news tab's back-key handling, the my tab's
 * stored greeting name, and the pages its rows open. launchOnTab selects a tab on the mainpager
 * ViewPager and idles the main looper before any view is looked up.
 */
package com.obrilor.car.ycc

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.viewpager.widget.ViewPager
import com.obrilor.car.ycc.activity.AboutActivity
import com.obrilor.car.ycc.activity.MainActivity
import com.obrilor.car.ycc.activity.SecretActivity
import com.obrilor.car.ycc.activity.UserAgreementActivity
import com.obrilor.car.ycc.activity.VersionActivity
import com.obrilor.car.ycc.fragment.MyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {

    private fun launchOnTab(tab: Int): MainActivity {
        val main = launchMain()
        main.findViewById<ViewPager>(R.id.mainpager).currentItem = tab
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * Both the down and the up event are sent, as a real key press gives both.
     */
    private fun pressBack(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun backKeyOnTheNewsTabGoesBackThroughItsPagesBeforeTheApp() {
        val main = launchOnTab(1)
        var appBacks = 0
        // Counts back presses that reach the activity's OnBackPressedDispatcher. Being added last,
        // this callback runs ahead of any registered earlier, so any press not taken before the
        // dispatcher lands here.
        main.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                appBacks++
            }
        })
        val news = shadowOf(main.findViewById<WebView>(R.id.mWebView))
        assertTrue(news.lastLoadedUrl.startsWith("https://news.example/"))
        // the news page, then a link followed from it
        news.pushEntryToHistory(news.lastLoadedUrl)
        news.pushEntryToHistory("https://news.example/article")

        // With two history entries the WebView can go back, so the first press goes to goBack and
        // never reaches the dispatcher.
        pressBack(main)
        assertEquals(1, news.goBackInvocations)
        assertEquals(0, appBacks)
        // The second press must not call goBack again; it has to reach the dispatcher instead.
        pressBack(main)
        assertEquals(1, news.goBackInvocations)
        assertEquals(1, appBacks)
    }

    @Test
    fun myTabGreetsWithARandomNameThatItKeeps() {
        val name = launchOnTab(2).text(R.id.user).removePrefix("欢迎 ")
        assertTrue(name in MyFragment().userNames)
        // The shown name must be one of MyFragment's userNames and be saved under userName in the
        // userInfo preferences. The second launch below shares those preferences, since
        // Robolectric clears app data only between tests.
        val stored = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0)
        assertEquals(name, stored.getString("userName", ""))
        assertEquals(name, launchOnTab(2).text(R.id.user))
    }

    /**
     * One row of the my tab: the view clicked, the activity it must start and that page's back
     * arrow. For a page that shows an asset it also holds the WebView id and the asset file; a web
     * of 0 means there is no WebView to check.
     */
    private class Page(val row: Int, val screen: Class<out Activity>, val back: Int, val web: Int = 0, val asset: String = "")

    @Test
    fun myTabOpensItsPagesWhichCloseOnTheirBackArrows() {
        val main = launchOnTab(2)
        val pages = listOf(
            Page(R.id.secret, SecretActivity::class.java, R.id.secret_arrow_back, R.id.secret_webview, "secret.html"),
            Page(R.id.agreement, UserAgreementActivity::class.java, R.id.user_arrow_back, R.id.user_webview, "user.html"),
            Page(R.id.version, VersionActivity::class.java, R.id.arrow_back),
            Page(R.id.about, AboutActivity::class.java, R.id.back_arrows))
        for (page in pages) {
            main.findViewById<View>(page.row).performClick()
            // nextStartedActivity removes the intent it returns, so each pass reads only the
            // intent its own click started.
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(page.screen.name, intent.component!!.className)
            val screen = Robolectric.buildActivity(page.screen, intent).setup().get()
            if (page.web != 0) {
                // lastLoadedUrl is what the page passed to loadUrl. The next check opens the
                // packaged asset itself, so a missing file, or one without a heading, fails too.
                assertEquals("file:android_asset/${page.asset}", shadowOf(screen.findViewById<WebView>(page.web)).lastLoadedUrl)
                assertTrue(screen.assets.open(page.asset).reader().readText().contains("<h1>"))
            }
            screen.findViewById<View>(page.back).performClick()
            assertTrue(screen.isFinishing)
        }
    }
}
