/*
 * Lets the user look up traffic violations for one vehicle. The plate prefix, city and plate
 * number arrive as intent extras and prefill the form, and a tap on the search view sends the form
 * fields to a remote query. The reply is parsed on the main thread as a JSON object. A status of
 * "0" reveals the summary area, fills the plate, fine and score texts, and rebuilds the list from
 * the result array in mVItem.
 */
package com.obrilor.car.ycc.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.Feature
import com.obrilor.car.ycc.R
import com.obrilor.car.ycc.adapter.ViolationAdapter
import com.obrilor.car.ycc.bean.ViolationItemBean
import com.obrilor.car.ycc.http.RetrofitApi

import kotlinx.android.synthetic.main.query_layout.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchActivity : AppCompatActivity() {
    private var city: String? =null
    private var gatewayName: String? =null
    private var provinceSpinner: String? =null
    /**
     * Backing rows for the violation list, refilled only from a reply whose status is "0".
     */
    private val mVItem= mutableListOf<ViolationItemBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.query_layout)
        query_arrow_back.setOnClickListener{ finish()}
        val intent=intent
        provinceSpinner=intent.getStringExtra("provinceSpinner")

        // Only a non-null extra replaces the spinner text; otherwise the layout's default stays.
        if (provinceSpinner != null) {
            pr_spinner.text=provinceSpinner
        }
        city=intent.getStringExtra("city")
        gatewayName=intent.getStringExtra("gatewayName")
        if (gatewayName!=null){
            // The start of 0 and the full length put the whole plate string into the field.
            car_number.setText(gatewayName!!.toCharArray(),0,gatewayName!!.length)
        }
        tv_search.setOnClickListener { queryViolation() }
    }

    private fun queryViolation() {

        var retrofit= RetrofitApi().init("https://api.jisuapi.com")
        // The form fields are read at tap time, so edits after the screen opens are sent; "02" is
        // passed as a fixed value.
        var car= retrofit?.getQueryResult("YOUR_APP_KEY",provinceSpinner,car_number.text.toString(),"02",VIN_number.text.toString(), motor_number.text.toString())
        if (car!=null){
            // The request runs on the io scheduler and the callback on the main thread, so the
            // views below can be changed directly.
            car.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({
                var result=it.string()
                if (result.isNotEmpty()){
                    // OrderedField keeps the reply's keys in their received order in the parsed
                    // object.
                    var json=JSONObject.parse(result, Feature.OrderedField)
                    // Reading through a string template turns a missing key into the text "null"
                    // instead of throwing.
                    var status=("${(json as Map<*,*>)["status"]}")
                    var msg=("${((json.get("msg")))}")
                    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
                    if (status=="0"){
                        total.visibility=View.VISIBLE
                        var myresult=((json.get("result")) as JSONObject)
                        Log.d("HomeFragment","myresult=======$result")

                        var lsprefix=("${(myresult).get("lsprefix")}")
                        var lsnum=("${(myresult).get("lsnum")}")
                        Log.d("HomeFragment","lsprefix，lsnum=======$lsprefix$lsnum")
                        tv_car_number.text="$lsprefix$lsnum"
                        // The elvis fallback turns a missing total price into an empty string,
                        // which picks the 暂无 text; a price of 150 shows 罚款金额 and then 150元.
                        var totalprice=("${(myresult).get("totalprice") ?: ""}")
                        if (totalprice.isNotEmpty()){
                            money.text = "罚款金额\n${totalprice}元"
                        }else{
                            money.text="罚款金额\n暂无"
                        }
                        var totalscore=(myresult).get("totalscore")
                        // Only an Int shows a number: a totalscore of 3 gives 12 - 3 = 9分, while
                        // any other type or a missing key shows 未知.
                        if (totalscore is Int){
                            toscore.text="驾校分数\n${12-totalscore}分"
                        }else{
                            toscore.text="驾校分数\n未知"
                        }
                        var listArray=((myresult).get("list")) as JSONArray
                        // Rows of an earlier query go, so the list shows only this reply's.
                        mVItem.clear()
                        (code_listview.adapter as ViolationAdapter?)?.notifyDataSetChanged()
                        // An empty array leaves the cleared rows and the adapter already in place.
                        if (listArray.size > 0 ){
                            (0 until listArray.size).forEach {
                                var item= (listArray.getJSONObject(it))
                                var score=("${(item).get("score")}")
                                var price=("${(item).get("price")}")
                                var content=("${(item).get("content")}")
                                var address=("${(item).get("address")}")
                                var time=("${(item).get("time")}")
                                var obj= ViolationItemBean(score, price, content, address, time)
                                mVItem.add(obj)
                            }
                            // A new adapter over the refilled rows is set after each non-empty
                            // reply.
                            code_listview.adapter= ViolationAdapter(this, R.layout.code_item, mVItem)
                            code_listview.choiceMode = ListView.CHOICE_MODE_SINGLE
                        }
                    }
                }else{
                    Toast.makeText(this,"当前网络不佳，请检查网络。。。",Toast.LENGTH_SHORT).show()
                }
            },{
                it.printStackTrace()
                Toast.makeText(this,"当前网络不佳，请检查网络。。。",Toast.LENGTH_SHORT).show()
            })
        }
    }
}
