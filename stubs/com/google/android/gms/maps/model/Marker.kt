/*
 * Stand-in for Google Maps' marker model (see GoogleMap.kt): markers keep what their options set.
 */
package com.google.android.gms.maps.model

import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap

/**
 * Unlike Google Maps' LatLng, which clamps latitude to -90..90 and wraps longitude into -180..180,
 * this stub keeps both values as given.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image)
}

class MarkerOptions {
    internal var latLng: LatLng? = null
    internal var titleText: String? = null
    internal var snippetText: String? = null
    internal var iconDescriptor: BitmapDescriptor? = null

    fun position(latlng: LatLng) = apply { latLng = latlng }

    fun title(title: String?) = apply { titleText = title }

    fun snippet(snippet: String?) = apply { snippetText = snippet }

    fun icon(iconDescriptor: BitmapDescriptor?) = apply { this.iconDescriptor = iconDescriptor }
}

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    val position: LatLng = options.latLng!!
    val title: String? = options.titleText
    val snippet: String? = options.snippetText
    val icon: BitmapDescriptor? = options.iconDescriptor

    val isInfoWindowShown: Boolean
        get() = map.infoWindowMarker === this

    fun showInfoWindow() {
        if (this in map.markers) map.infoWindowMarker = this
    }

    fun remove() {
        map.markers.remove(this)
        if (isInfoWindowShown) map.infoWindowMarker = null
    }
}
