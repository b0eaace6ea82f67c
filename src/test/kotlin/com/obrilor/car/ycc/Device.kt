package com.obrilor.car.ycc

import android.Manifest
import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obrilor.car.ycc.activity.MainActivity
import com.sun.net.httpserver.HttpServer
import jisuapi.JisuApi
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import java.nio.file.Paths
import java.util.Locale

/** The device's geocoder: the address a test gives for every fix. */
@Implements(Geocoder::class)
class DeviceGeocoder {
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        return listOfNotNull(place)
    }

    companion object {
        /**
         * Shared by every test in the JVM; each giveFix overwrites it.
         */
        var place: Address? = null
    }
}

/** Grants location to the app and gives the device a GPS fix, with its address. */
fun giveFix(lat: Double, lng: Double, province: String, city: String, line: String) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    val fix = Location(LocationManager.GPS_PROVIDER)
    fix.latitude = lat
    fix.longitude = lng
    fix.time = System.currentTimeMillis()
    shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    DeviceGeocoder.place = Address(Locale.CHINA).apply {
        adminArea = province
        locality = city
        setAddressLine(0, line)
    }
}

fun giveFixInGuangzhou() = giveFix(23.1291, 113.2644, "广东省", "广州市", "广东省广州市越秀区中山五路")

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = window.decorView.text(id)

fun launchMain(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // setup() runs onCreate through onResume; idling then runs what they posted, such as the
    // location client's first tick.
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/**
 * Tests that reach the jisuapi stand-in, served in-process on a free port; its requests run on the
 * calling thread so that a reply is on screen once the main looper has idled.
 */
abstract class WithJisuApi {
    private lateinit var server: HttpServer

    @Before
    fun startJisuApi() {
        // Port 0 takes a free port; the table path is relative to the working directory.
        server = JisuApi.start(0, Paths.get("stubs/jisuapi"))
        System.setProperty("jisuapi.url", "http://127.0.0.1:${server.address.port}")
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
    }

    @After
    fun stopJisuApi() {
        // Undone in reverse order, so later tests get the real IO scheduler and the app's own base
        // URL.
        RxJavaHooks.reset()
        System.clearProperty("jisuapi.url")
        server.stop(0)
    }
}
