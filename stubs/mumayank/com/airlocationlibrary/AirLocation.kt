/*
 * Stand-in for the AirLocation library, which no registry here serves: a small working
 * replacement. It checks the location permission (asking for it when allowed to), then reads the
 * device's location from LocationManager: the last known fix, else the next one. With location
 * turned off it opens the location settings when allowed to optimise, and tries once more after.
 */
package mumayank.com.airlocationlibrary

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class AirLocation(
    private val activity: Activity,
    shouldWeRequestPermissions: Boolean,
    private val shouldWeRequestOptimization: Boolean,
    private val callbacks: Callbacks
) {
    interface Callbacks {
        fun onSuccess(location: Location)

        fun onFailed(locationFailedEnum: LocationFailedEnum)
    }

    enum class LocationFailedEnum { LOCATION_PERMISSION_NOT_GRANTED, LOCATION_DISABLED }

    init {
        when {
            permitted() -> fetch(shouldWeRequestOptimization)
            shouldWeRequestPermissions -> ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSIONS)
            else -> callbacks.onFailed(LocationFailedEnum.LOCATION_PERMISSION_NOT_GRANTED)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_SETTINGS) fetch(false)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSIONS) return
        if (permitted()) fetch(shouldWeRequestOptimization)
        else callbacks.onFailed(LocationFailedEnum.LOCATION_PERMISSION_NOT_GRANTED)
    }

    private fun permitted() = ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    private fun fetch(openSettings: Boolean) {
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Unlike the library, which gets its fix from Google Play services' fused location
        // provider, this stub asks LocationManager for the GPS provider, else the network one.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull { lm.isProviderEnabled(it) }
        when {
            provider == null && openSettings ->
                activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SETTINGS)
            provider == null -> callbacks.onFailed(LocationFailedEnum.LOCATION_DISABLED)
            else -> lm.getLastKnownLocation(provider)?.let { callbacks.onSuccess(it) }
                ?: lm.requestSingleUpdate(provider, LocationListener { callbacks.onSuccess(it) }, Looper.getMainLooper())
        }
    }

    private companion object {
        val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        const val REQUEST_PERMISSIONS = 4101
        const val REQUEST_SETTINGS = 4102
    }
}
