/*
 * Covers MainActivity's first launch: the tab titles, the guide ViewPager with its tip dialog, and
 * the location permission request. Robolectric gives each test fresh app data, so every test here
 * starts as a first launch. A second launch within one test sees the state the first one left.
 */
package com.obrilor.car.ycc

import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obrilor.car.ycc.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstLaunchShowsGuideAndTipUntilTheLastGuidePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_title)
        assertEquals(3, tabs.tabCount)
        assertEquals("首页", tabs.getTabAt(0)!!.text)
        assertNotNull(tabs.getTabAt(1)!!.customView)
        assertEquals("我的", tabs.getTabAt(2)!!.text)

        val guide = activity.findViewById<ViewPager>(R.id.viewpage)
        assertEquals(View.VISIBLE, guide.visibility)
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        tip.findViewById<Button>(R.id.ok).performClick()
        assertFalse(tip.isShowing)

        guide.currentItem = 1
        assertEquals(View.VISIBLE, guide.visibility)
        guide.currentItem = 2
        // The guide hides only on its last page, index 2; index 1 still leaves it visible.
        assertEquals(View.GONE, guide.visibility)

        // Clears the record of shown dialogs, so the null check below concerns the second launch
        // and not the tip already dismissed.
        ShadowDialog.reset()
        val later = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, later.findViewById<View>(R.id.viewpage).visibility)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun cancelOnTheTipClosesTheApp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.cancle).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun asksForLocationAndToastsTheAnswer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals("android.permission.ACCESS_COARSE_LOCATION", request.requestedPermissions[0])

        // An IntArray starts as zeros, and 0 is PackageManager.PERMISSION_GRANTED, so this first
        // answer grants every permission asked for.
        val answer = IntArray(request.requestedPermissions.size)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answer)
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast())
        // PERMISSION_DENIED is -1. The same request answered with it must give the refusal toast.
        answer.fill(PackageManager.PERMISSION_DENIED)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answer)
        assertEquals("您拒绝了授权，软件有可能不能正常使用", ShadowToast.getTextOfLatestToast())
    }
}
