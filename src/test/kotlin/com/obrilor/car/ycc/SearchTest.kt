/*
 * Follows a plate search from the home form into SearchActivity and its queries. The local jisuapi
 * server answers them: illegalQuery sums the fines and points of the illegal.tsv rows whose plate
 * equals the prefix plus the number, ignoring case. searchFromHome builds SearchActivity from the
 * intent the search click started. query presses search and idles the main looper so that the
 * reply is on screen.
 */
package com.obrilor.car.ycc

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import com.obrilor.car.ycc.activity.MainActivity
import com.obrilor.car.ycc.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGeocoder::class])
class SearchTest : WithJisuApi() {

    private fun fillHomeForm(prefix: String, plate: String, agreed: Boolean): MainActivity {
        giveFixInGuangzhou()
        val main = launchMain()
        val spinner = main.findViewById<AppCompatSpinner>(R.id.province_spinner)
        // Selects the position whose item equals the prefix. first throws if the spinner offers no
        // such item.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == prefix })
        main.findViewById<EditText>(R.id.gateway_name).setText(plate)
        main.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = agreed
        main.findViewById<Button>(R.id.bt_search).performClick()
        return main
    }

    private fun searchFromHome(prefix: String, plate: String): SearchActivity {
        val intent = shadowOf(fillHomeForm(prefix, plate, true)).nextStartedActivity
        // The intent must carry 广东, the region of the Guangzhou fix, under city.
        assertEquals("广东", intent.getStringExtra("city"))
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    private fun query(search: SearchActivity) {
        search.findViewById<View>(R.id.tv_search).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun plateCounterCountsWhatIsTyped() {
        val main = launchMain()
        main.findViewById<EditText>(R.id.gateway_name).setText("A12")
        // Three characters typed leave three more, so the count runs against six.
        assertEquals("已输入3 位数据，还有3 位数据", main.text(R.id.mcount))
    }

    @Test
    fun searchNeedsTheAgreement() {
        val main = fillHomeForm("粤", "A12345", false)
        assertEquals("您未同意我们的用户协议！", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun searchOpensTheQueryWithPrefixAndPlate() {
        val search = searchFromHome("粤", "A12345")
        assertEquals("粤", search.text(R.id.pr_spinner))
        assertEquals("A12345", search.text(R.id.car_number))
    }

    @Test
    fun queryShowsTotalsAndOnlyTheLatestReplysRows() {
        val search = searchFromHome("粤", "A12345")
        query(search)
        // ok() always sets msg to "ok", so this toast shows the server's message for a successful
        // reply.
        assertEquals("ok", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.total).visibility)
        assertEquals("粤A12345", search.text(R.id.tv_car_number))
        // 450 is illegalQuery's totalprice, the sum of the matched rows' prices; row 0 alone is
        // 200.
        assertEquals("罚款金额\n450元", search.text(R.id.money))
        // toscore is not the raw totalscore. The B67890 query below matches no row, so its
        // totalscore is 0, yet the screen shows 12分.
        assertEquals("驾校分数\n3分", search.text(R.id.toscore))
        val list = search.findViewById<ListView>(R.id.code_listview)
        assertEquals(3, list.adapter.count)
        val row = list.adapter.getView(0, null, list)
        assertEquals("6分", row.text(R.id.break_code))
        assertEquals("罚款：200", row.text(R.id.break_price))
        assertEquals("驾驶机动车违反道路交通信号灯通行", row.text(R.id.break_content))
        assertEquals("广州市天河区天河路与体育西路交叉口", row.text(R.id.break_address))
        assertEquals("2026-03-02 08:15:00", row.text(R.id.break_time))

        search.findViewById<EditText>(R.id.car_number).setText("B67890")
        query(search)
        assertEquals("粤B67890", search.text(R.id.tv_car_number))
        assertEquals("驾校分数\n12分", search.text(R.id.toscore))
        // The second reply has to replace the three earlier rows rather than add to them, which
        // leaves the list empty.
        assertEquals(0, list.adapter.count)

        search.findViewById<View>(R.id.query_arrow_back).performClick()
        assertTrue(search.isFinishing)
    }

    @Test
    fun emptyPlateGetsTheServersMessage() {
        val search = searchFromHome("粤", "")
        query(search)
        // illegalQuery answers status 201 for an empty plate before reading any row. The app shows
        // that msg and leaves the totals hidden.
        assertEquals("车牌号为空", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, search.findViewById<View>(R.id.total).visibility)
    }
}
