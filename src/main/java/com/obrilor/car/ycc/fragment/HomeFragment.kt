/*
 * Shows the home screen, keeps the device location updating and uses each fix to show a region
 * name and look up its fuel price. The view is created in onCreateView, which also calls
 * initLocation; the client then sends a fix to onLocationChanged about every 3 seconds. Each
 * successful fix stores the address, coordinates and a derived region name, then calls
 * getOilPrice, which fetches on an io thread and updates the price views on the main thread. The
 * two click handlers read these fields when clicked, so before the first fix they pass null
 * extras. onStart and onStop resume and pause updates, and onDestroy releases the client.
 */
package com.obrilor.car.ycc.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.Feature
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.obrilor.car.ycc.R
import com.obrilor.car.ycc.activity.GasStationActivity
import com.obrilor.car.ycc.activity.SearchActivity
import com.obrilor.car.ycc.http.RetrofitApi

import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.ResponseBody

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class HomeFragment : Fragment(), AMapLocationListener {

    //声明AMapLocationClient类对象
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Options for mLocationClient, built once per initLocation call.
     */
    private var mLocationOption: AMapLocationClientOption? = null

    /**
     * The hosting activity, captured in onCreate; used as the context for the location client,
     * toasts and starting activities.
     */
    private var mContext: Context? = null

    /**
     * Address of the last successful fix; null until the first one arrives.
     */
    private var address: String? = null
    /**
     * Latitude and longitude of the last fix, kept as strings because they are passed straight
     * into intent extras.
     */
    private var lat: String? = null
    private var lon: String? = null
    /**
     * Region name derived in onLocationChanged; sent as the "city" extra to SearchActivity and
     * used as the price query.
     */
    private var sProvince: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.home_layout, container, false)
        // Runs on every view creation and replaces mLocationClient with a new client each time.
        initLocation()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.oilstation).setOnClickListener(View.OnClickListener {
            val intent = Intent()
            intent.putExtra("address", address)
            intent.putExtra("lat", lat)
            intent.putExtra("lon", lon)
            intent.setClass(mContext!!, GasStationActivity::class.java)
            mContext!!.startActivity(intent)
        })

        requireView().findViewById<Button>(R.id.bt_search).setOnClickListener(View.OnClickListener {
            val checkbox = requireView().findViewById<AppCompatCheckBox>(R.id.checkbox)
            // Search is gated on the agreement checkbox; when it is unchecked, only a toast
            // appears and nothing is started.
            if (!checkbox.isChecked) {
                Toast.makeText(mContext, "您未同意我们的用户协议！", Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent()
                val spProvince = requireView().findViewById<AppCompatSpinner>(R.id.province_spinner)
                // The province picked by the user goes out separately from the located sProvince.
                val s = spProvince.selectedItem.toString()
                intent.putExtra("provinceSpinner", s)
                val etGateway = requireView().findViewById<EditText>(R.id.gateway_name)
                intent.putExtra("gatewayName", etGateway.text.toString())
                intent.putExtra("city", sProvince)
                intent.setClass(mContext!!, SearchActivity::class.java)
                mContext!!.startActivity(intent)

            }
        })

        val etGateway = requireView().findViewById<EditText>(R.id.gateway_name)
        etGateway.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence, start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence, start: Int,
                before: Int, count: Int
            ) {
                // 显示已输入的总位数
                val length = charSequence.length
                val mcount = requireView().findViewById<Button>(R.id.mcount)
                // Assumes six characters are expected, e.g. with 4 typed the remaining count is 6
                // - 4 = 2.
                mcount.text = "已输入" + length + " 位数据，还有" + (6 - length) + " 位数据"
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
    }


    fun initLocation() {
        //初始化client
        mLocationClient = AMapLocationClient(mContext)
        mLocationClient!!.setLocationListener(this) //设置定位监听
        mLocationOption = AMapLocationClientOption() //初始化定位参数
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //设置定位模式为高精度
        // Milliseconds between fixes; until stopLocation, the listener is called about every 3
        // seconds.
        mLocationOption!!.interval = 3000L
        mLocationClient!!.setLocationOption(mLocationOption)//设置定位参数
        mLocationClient!!.startLocation() // 启动定位
    }


    /**
     * Receives every fix; errorCode 0 means success, and any other code is only logged, leaving
     * the earlier fields as they were.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                //可在其中解析amapLocation获取相应内容。
                //定位时间
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = Date(amapLocation.time)
                df.format(date)
                val city = amapLocation.city
                val province = amapLocation.province
                address = amapLocation.address
                Log.d("HomeFragment", "具体地址：$address")
                lat = amapLocation.latitude.toString()
                Log.d("HomeFragment", "lat:$lat")
                lon = amapLocation.longitude.toString()
                Log.d("HomeFragment", "province:$province")
                // If the province contains "省", that suffix is dropped, e.g. "广东省" becomes "广东";
                // otherwise, or if province is null, the city minus "市" is used, e.g. "北京市"
                // becomes "北京".
                if (province != null) {
                    if (province.contains("省")) {
                        sProvince = province.replace("省", "")
                        Log.d("HomeFragment", "省份：$sProvince")
                    } else {
                        sProvince = city.replace("市", "")
                        Log.d("HomeFragment", "城市：$sProvince")
                    }

                    val cityName = requireView().findViewById<TextView>(R.id.city_name)
                    cityName.text = "($sProvince)"

                    // Called on every successful fix, so the price is fetched again roughly every
                    // 3 seconds while location is running.
                    getOilPrice(sProvince)
                } else {
                    sProvince = city.replace("市", "")
                    Log.d("HomeFragment", "城市：$sProvince")

                    val cityName = requireView().findViewById<TextView>(R.id.city_name)
                    cityName.text = "($sProvince)"

                    getOilPrice(sProvince)
                }
            } else {
                Log.e(
                    "AmapError",
                    "location Error, ErrCode:"
                            + amapLocation.errorCode
                            + ", errInfo:"
                            + amapLocation.errorInfo
                )
            }
        }
    }


    /**
     * Builds a new client per call; the request runs on the io scheduler and the result is
     * delivered on the main thread, so the callback can touch views directly.
     */
    private fun getOilPrice(city: String?) {
        RetrofitApi().init("https://api.jisuapi.com")
            ?.getOilPrice("YOUR_JISUAPI_APPKEY", city)
            ?.subscribeOn(Schedulers.io())
            ?.unsubscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                Action1<ResponseBody?> { responseBody ->
                    val result = responseBody!!.string()
                    Log.d("HomeFragment", "myresult=======$result")
                    // An empty body is skipped and the price views stay unchanged.
                    if (result.isNotEmpty()) {
                        // The body is parsed into a map with key order kept; only status 0 leads
                        // on to reading "result".
                        val json = JSONObject.parse(result, Feature.OrderedField) as Map<*, *>
                        val status = json["status"] as Int
                        if (status == 0) {
                            val prices = json["result"] as Map<*, *>
                            // The 92-grade price as text, e.g. 7.5 is shown as "7.5/L".
                            val oil92 = prices["oil92"].toString()
                            Log.d("HomeFragment", "oil92=======$oil92")

                            val oilGrade = requireView().findViewById<TextView>(R.id.oilhao)
                            oilGrade.visibility=View.VISIBLE
                            val price = requireView().findViewById<TextView>(R.id.oilprices)
                            price.text="$oil92/L"
                        }
                    }
                }
                ,
                Action1<Throwable?> { obj -> obj?.printStackTrace() })
    }

    override fun onStart() {
        super.onStart()
        // Resumes updates paused in onStop.
        mLocationClient?.startLocation()
    }

    override fun onStop() {
        super.onStop()
        // Pauses updates while the fragment is not visible, so no fixes or price requests happen
        // then.
        mLocationClient?.stopLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client when the fragment is destroyed.
        mLocationClient?.onDestroy()
    }
}
