/*
 * Drives the home screen and the gas-station page against fixes placed by giveFix and replies from
 * the local jisuapi server that WithJisuApi starts. DeviceGeocoder supplies the address of every
 * fix. Each test gives the fix before launching, because the assertions right after launch expect
 * it on screen.
 */
package com.obrilor.car.ycc

import android.os.Looper
import android.view.View
import android.widget.ListView
import com.obrilor.car.ycc.activity.GasStationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class HomeTest : WithJisuApi() {

    @Test
    fun fixShowsItsRegionAndFuelPriceWhichAnUnknownRegionLeavesAsItWas() {
        giveFixInGuangzhou()
        val main = launchMain()
        assertEquals("(广东)", main.text(R.id.city_name))
        assertEquals("7.61/L", main.text(R.id.oilprices))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.oilhao).visibility)

        // no 省 in the region: the city names it, and the price table lacks it
        giveFix(29.6525, 91.1721, "西藏自治区", "拉萨市", "西藏自治区拉萨市城关区")
        // Moves the main looper's clock on 3 seconds so that delayed work runs. AMapLocationClient
        // posts its next fix there after its option's interval, 2000 ms by default, so the Lhasa
        // fix can reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals("(拉萨)", main.text(R.id.city_name))
        // oilQuery answers status 202 with no result for a province missing from oil.tsv, so the
        // price from the Guangzhou fix must stay.
        assertEquals("7.61/L", main.text(R.id.oilprices))
    }

    /**
     * nextStartedActivity returns the intent the oilstation click started and takes it off the
     * queue. Idling afterwards lets the nearby-station reply reach the list.
     */
    private fun openGasStations(): GasStationActivity {
        val main = launchMain()
        main.findViewById<View>(R.id.oilstation).performClick()
        val gas = Robolectric.buildActivity(GasStationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return gas
    }

    @Test
    fun gasStationsListsTheStationsInReachNearestFirst() {
        giveFixInGuangzhou()
        val gas = openGasStations()
        assertEquals("广东省广州市越秀区中山五路", gas.text(R.id.moment_station_address))
        val list = gas.findViewById<ListView>(R.id.gas_list_view)
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("中国石油越秀加油站", "中国石化海珠加油站", "中国石化白云加油站"), rows.map { it.text(R.id.gas_station_name) })
        assertEquals("广州市越秀区环市东路200号", rows[0].text(R.id.gas_station_address))
        // The blank second telephone is an empty cell in stations.tsv. table keeps it as an empty
        // string because it splits each line with a limit of -1.
        assertEquals(listOf("020-83330002", "", "020-86660004"), rows.map { it.text(R.id.gas_station_tel) })
        assertEquals(listOf("0.7km", "1.1km", "1.5km"), rows.map { it.text(R.id.gas_station_mile) })

        gas.findViewById<View>(R.id.arrow_back).performClick()
        assertTrue(gas.isFinishing)
    }

    @Test
    fun gasStationsWithNoneInReachSaysSo() {
        giveFix(29.6525, 91.1721, "西藏自治区", "拉萨市", "西藏自治区拉萨市城关区")
        openGasStations()
        // Near Lhasa no station lies within the requested distance, so nearby answers status 210.
        // The toast is not that reply's msg word for word.
        assertEquals("抱歉，这附近没有加油站", ShadowToast.getTextOfLatestToast())
    }
}
