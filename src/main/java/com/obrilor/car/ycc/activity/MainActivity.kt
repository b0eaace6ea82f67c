/*
 * Hosts the app's three tabs, each a fragment in a ViewPager linked to a TabLayout, plus a
 * three-image intro pager. Whether the intro appears depends on a "flag" string kept in
 * SharedPreferences. An empty flag means first run, so the intro stays visible and a tip dialog
 * opens; reaching the last image stores "open" and hides the pager. On API 23 and up, onCreate
 * asks for location and internet permissions and reports the outcome in a toast. Back presses go
 * first to HotFragment when it is the page on screen.
 */
package com.obrilor.car.ycc.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.obrilor.car.ycc.R
import com.obrilor.car.ycc.adapter.FmPagerAdapter
import com.obrilor.car.ycc.adapter.ImageAdapter
import com.obrilor.car.ycc.fragment.HomeFragment
import com.obrilor.car.ycc.fragment.HotFragment
import com.obrilor.car.ycc.fragment.MyFragment

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(),ViewPager.OnPageChangeListener {

    // List order sets tab positions: HomeFragment 0, HotFragment 1, MyFragment 2. init labels tabs
    // 0 and 2 and gives tab 1 a custom view using these indexes.
    private val fragments = ArrayList<Fragment>()
    private var pagerAdapter: FmPagerAdapter? = null

    private var viewpage:ViewPager?=null
    // There are three intro pages; onPageSelected treats position 2, the last of them, as the end
    // of the intro.
    private var images = intArrayOf(R.mipmap.p1, R.mipmap.p2, R.mipmap.p3)
    private var imageViews = ArrayList<ImageView>()
    private var imgindex = 0

    private val PERMISSION_REQUEST = 0

    // The request code PERMISSION_REQUEST tags this whole group; only the first entry, coarse
    // location, is checked before asking.
    private val mPermission = arrayOf("android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_BACKGROUND_LOCATION","android.permission.ACCESS_FINE_LOCATION",
        "android.permission.INTERNET")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_main)
        init()
        // Below API 23 there is no runtime request.
        if(Build.VERSION.SDK_INT>=23){
            if(checkSelfPermission(mPermission[0]) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, mPermission, PERMISSION_REQUEST)
            }
        }
    }



    private fun init() {
        fragments.add(HomeFragment())
        fragments.add(HotFragment())
        fragments.add(MyFragment())

        tab_title.setupWithViewPager(mainpager, false)
        pagerAdapter = FmPagerAdapter(fragments, supportFragmentManager)
        mainpager.adapter = pagerAdapter
        tab_title.setSelectedTabIndicatorHeight(0)

        // The getTabAt calls rely on the tabs created from the adapter just assigned, one per
        // fragment, so indexes 0 to 2 exist here.
        tab_title.getTabAt(0)!!.text = "首页"

        val v = layoutInflater.inflate(R.layout.addlayout, null)

        tab_title.getTabAt(1)!!.customView = v

        tab_title.getTabAt(2)!!.text = "我的"

        for (image in images) {
            val imageView = ImageView(this)
            imageView.setImageResource(image)
            imageViews.add(imageView)
        }
        viewpage = findViewById(R.id.viewpage)
        viewpage!!.adapter = ImageAdapter(imageViews)
        viewpage!!.setOnPageChangeListener(this)

        // getData returns "" until the flag has been saved, so the intro and the tip dialog appear
        // only then; afterwards the intro pager is hidden at once.
        if (getData(this, "flag") != "") {
            viewpage!!.visibility = View.GONE
        } else {
            showDialog()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int,
                                 positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        imgindex = position
        if (position == 2) {
            // This stores the flag that init checks, so later launches skip the intro.
            saveData(this, "flag", "open")
            viewpage!!.visibility = View.GONE

        }
    }

    private fun showDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.tip, null, false)
        val alertDialog = AlertDialog.Builder(this).setView(view).create()
        val cancle = view.findViewById<Button>(R.id.cancle)
        val ok = view.findViewById<Button>(R.id.ok)
        // Declining the tip closes the whole activity. The flag is saved only from the last intro
        // page, so the dialog returns on the next launch unless that page was reached.
        cancle.setOnClickListener {
            finish()
        }
        ok.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
        // The width is 4/5 of the screen using integer steps: 1080 px gives 1080/5*4 = 864, and
        // 1001 px gives 200*4 = 800.
        val width = resources.displayMetrics.widthPixels

        val window = alertDialog.window
        if (window != null) {
            window.setLayout(width/5*4,WindowManager.LayoutParams.WRAP_CONTENT)
            //设置dialog宽度为屏幕的4/5，设置高度为自适应
        }
    }

    fun saveData(context: Activity, key: String, info: String) {
        // The key also names the preferences file, so each key lives in its own file.
        val preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putString(key, info)
        editor.apply()
    }

    fun getData(context: Activity, key: String): String? {
        val preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        val info = preferences.getString(key, "")
        // Missing and empty values both come back as "", so callers never receive null despite the
        // nullable return type.
        return if (info == null || info.isEmpty())
            ""
        else
            info
    }

    fun clearData(context: Activity, key: String) {
        val preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // This clears every entry in the file named by key, not just that key.
        editor.clear().apply()
    }

    private fun getVisibleFragment(): Fragment? {
        val fragmentManager = this.supportFragmentManager
        val fragments = fragmentManager.fragments
        for (fragment in fragments) {
            // The ViewPager keeps its neighbouring pages visible too; only the page on screen has the hint.
            if (fragment != null && fragment.isVisible && fragment.userVisibleHint)
                return fragment
        }
        return null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key on HotFragment is offered to the fragment; every other key or page
        // goes straight to the default handling.
        if (getVisibleFragment() != null && getVisibleFragment() is HotFragment) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if ((getVisibleFragment() as HotFragment).onKeyDown(event)) return true
            }
        }
        // The event reaches the default handling unless the fragment went back a page.
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("WrongConstant")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as when the request is interrupted, shows no toast. Only the
        // first result, coarse location, decides which toast appears.
        if(requestCode == PERMISSION_REQUEST && grantResults.isNotEmpty()){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,"授权成功",Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(this,"您拒绝了授权，软件有可能不能正常使用",Toast.LENGTH_SHORT).show()
            }
        }
    }
}
