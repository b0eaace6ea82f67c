/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry here serves: it
 * stands for the device's location plus AMap's map service. Only the members HomeFragment calls.
 * A fix is the device's own, as Android gives it: LocationManager's last known location (GPS, else
 * network) and android.location.Geocoder's address for it.
 */
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

interface AMapLocationListener {
    fun onLocationChanged(amapLocation: AMapLocation?)
}

class AMapLocationClientOption {
    /**
     * Only one mode here, and locate() ignores it: a fix is always GPS's last known location, else
     * the network's, whereas AMap's enum also has Battery_Saving and Device_Sensors.
     */
    enum class AMapLocationMode { Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var interval = 2000L
}

class AMapLocation(val errorCode: Int, val errorInfo: String?) {
    var province: String? = null
    var city = ""
    var address: String? = null
    var time = 0L
    var latitude = 0.0
    var longitude = 0.0
}

class AMapLocationClient(private val context: Context?) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var running = false

    // One fix, then the next after the option's interval, until stopLocation()
    private val tick = object : Runnable {
        override fun run() {
            listener?.onLocationChanged(locate())
            if (running) handler.postDelayed(this, option.interval)
        }
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        if (option != null) this.option = option
    }

    fun startLocation() {
        if (running) return
        running = true
        handler.post(tick)
    }

    fun stopLocation() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun locate(): AMapLocation {
        val context = context ?: return AMapLocation(1, "no context")
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = try {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            return AMapLocation(12, "location permission not granted")
        } ?: return AMapLocation(4, "no location fix")
        val place = try {
            Geocoder(context).getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        } ?: return AMapLocation(5, "no address for the fix")
        return AMapLocation(0, null).apply {
            province = place.adminArea
            city = place.locality ?: ""
            address = place.getAddressLine(0)
            time = fix.time
            latitude = fix.latitude
            longitude = fix.longitude
        }
    }
}
