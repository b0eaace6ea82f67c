package com.obrilor.car.ycc.http

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

/**
 * Builds the RInterface service; calls return rx Observables. The system property jisuapi.url, when
 * set, replaces the base URL the caller passes.
 */
class RetrofitApi {
    fun init(baseUrl: String): RInterface {
        // Retrofit rejects a base URL whose path doesn't end in '/'; a bare host such as the
        // tests' one passes.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("jisuapi.url") ?: baseUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
        return retrofit.create(RInterface::class.java)
    }
}
