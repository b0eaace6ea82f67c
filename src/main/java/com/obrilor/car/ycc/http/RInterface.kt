/*
 * Declares a Retrofit service for three form-encoded POST calls: a traffic violation query, an oil
 * price query by province and a nearby gas station search by coordinates. Each call returns an
 * RxJava Observable of the raw ResponseBody, and callers parse it themselves.
 */
package com.obrilor.car.ycc.http

import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

interface RInterface {

    /**
     * 违章查询
     */
    @FormUrlEncoded
    @POST("/illegal/query")

    fun getQueryResult(@Field("appkey") appkey:String,
                       @Field("lsprefix") lsprefix:String?,
                       @Field("lsnum") lsnum:String,
                       @Field("lstype") lstype:String,
                       @Field("frameno") frameno:String,
                       @Field("engineno") engineno:String):
            Observable<ResponseBody>

    /**
     * 查询油价
     */
    @FormUrlEncoded
    @POST("/oil/query")

    fun getOilPrice(@Field("appkey") appkey:String,
                    @Field("province") province:String?):
            Observable<ResponseBody>

    /**
     * 加油站查询
     */
    @FormUrlEncoded
    @POST("/oilstation/nearby")

    fun getGasStation(@Field("lat") lat:String?,
                    @Field("lng") lng:String?,
                    @Field("distance") distance:Int?,
                    @Field("appkey") appkey:String):
            Observable<ResponseBody>
}
