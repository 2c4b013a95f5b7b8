/*
 * Receives LocationHelper's outcome: a location, a failed lookup, providers off, or permission
 * missing.
 */
package com.garrevio.whitelabel.util.gps

import android.location.Location

interface UserLocationCallback {
    fun onUserLocationObtained(location: Location)
    fun onLocationUpdateFail()
    fun onGPSDisabled()
    fun onGPSUsageDenied()
}
