/*
 * All the work runs in the constructor, so building a LocationHelper makes one lookup and reports
 * its outcome to the callback. Permission is checked first, then whether GPS or, failing that,
 * network is enabled, then the last known fix. Only on API R and later does it ask for a fresh
 * fix, which arrives later on the main thread; older devices report a failure instead.
 */
package com.garrevio.whitelabel.util.gps

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat

/** Finds the device's location once and reports it, or why it could not, to the callback. */
class LocationHelper(activity: Activity, callback: UserLocationCallback) {
    init {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { locationManager.isProviderEnabled(it) }
        // Only fine location counts, so coarse permission alone is reported as denied.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            callback.onGPSUsageDenied()
        } else if (provider == null) {
            callback.onGPSDisabled()
        } else {
            val lastKnown = locationManager.getLastKnownLocation(provider)
            if (lastKnown != null) {
                callback.onUserLocationObtained(lastKnown)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                locationManager.getCurrentLocation(provider, null, ContextCompat.getMainExecutor(activity)) {
                    if (it != null) callback.onUserLocationObtained(it) else callback.onLocationUpdateFail()
                }
            } else {
                callback.onLocationUpdateFail()
            }
        }
    }
}
