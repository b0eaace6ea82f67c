/*
 * Lists gas stations near a location passed in by the starting intent. onCreate reads the address,
 * longitude and latitude extras, shows the address and calls getNearBy. getNearBy sends one HTTP
 * request through RetrofitApi on the IO scheduler and handles the reply on the main thread. A
 * successful reply is parsed with fastjson, and each station becomes a GasItemBean appended to
 * mGasItem. The list view then gets a GasStationAdapter over that list. An error status, an empty
 * body or a failed request shows a toast instead.
 */
package com.obrilor.car.ycc.activity

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.Feature
import com.obrilor.car.ycc.R
import com.obrilor.car.ycc.adapter.GasStationAdapter
import com.obrilor.car.ycc.bean.GasItemBean
import com.obrilor.car.ycc.http.RetrofitApi

import kotlinx.android.synthetic.main.gas_station_layout.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GasStationActivity:AppCompatActivity(){

    /**
     * Each extra is null when the starting intent did not supply it; null lat and lon are passed
     * on to the request unchanged.
     */
    private var address:String?=null
    private var lon:String?=null
    private var lat:String?=null

    /**
     * Only the request callback fills this list, and nothing clears it, so the adapter shows every
     * item appended so far.
     */
    private val mGasItem = ArrayList<GasItemBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gas_station_layout)

        address = intent.getStringExtra("address")
        lon = intent.getStringExtra("lon")
        lat = intent.getStringExtra("lat")

        if(address != null){
            moment_station_address.text = address
        }else{
            moment_station_address.text = ""
        }

        getNearBy(lat,lon)

        arrow_back.setOnClickListener(){
            finish()
        }

    }


    private  fun getNearBy(lat:String?,lon:String?) {
        val range = 2000
        val appKey = "YOUR_APP_KEY"
        RetrofitApi().init("https://api.jisuapi.com")?.getGasStation(lat,lon,range,appKey)?.subscribeOn(
            Schedulers.io())
            ?.unsubscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
                val result = it!!.string()
                Log.d("HomeFragment", "myresult=======$result")
                // An empty body is treated like a network failure and gets the same toast as the
                // error callback below.
                if(result.isNotEmpty()){
                    val json = JSONObject.parse(result, Feature.OrderedField)
                    // Any status other than "0" shows the no-stations toast. This includes a
                    // missing status, which toString turns into "null".
                    if((json as Map<*, *>)["status"].toString() == "0"){
                        val data = json["result"] as JSONArray
                        val size = data.size
                        for (index in 0 until size){
                            val itemStationData = data.getJSONObject(index)
                            val name = itemStationData["name"].toString()
                            Log.d("HomeFragment", "name=======$name")
                            val address = itemStationData["address"].toString()
                            val phone = itemStationData["telephone"].toString()
                            val distance = itemStationData["distance"] as Int
                            val gasItem = GasItemBean(name,address,phone,distance)
                            mGasItem.add(gasItem)
                        }
                        // The adapter is built once, after the loop, so the list appears only when
                        // every station has been read.
                        val mGasStationAdapter = GasStationAdapter(this,R.layout.gas_item_layout,mGasItem)
                        gas_list_view.adapter = mGasStationAdapter
                    }else{
                        Toast.makeText(this,"抱歉，这附近没有加油站",Toast.LENGTH_LONG).show()
                    }
                }else{
                    Toast.makeText(this,"当前网络不佳，请检查网络。。。",Toast.LENGTH_SHORT).show()
                }
            }
                ,{
                    it.printStackTrace()
                    Toast.makeText(this,"当前网络不佳，请检查网络。。。",Toast.LENGTH_SHORT).show()
                })
        // This runs right after subscribing, before the reply arrives, so it logs the list size at
        // that moment, not after parsing.
        Log.e("HomeFragment", "mGasItem=======${mGasItem.size}")
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }
}
