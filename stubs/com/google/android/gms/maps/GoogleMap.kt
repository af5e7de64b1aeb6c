/*
 * Stand-in for Google Maps' renderer: the served SDK needs Google Play services on the device,
 * which Robolectric lacks. SupportMapFragment shows a plain area and hands, once ready, a
 * GoogleMap that keeps its markers, map type and camera; tap(marker) is a user's tap on a marker.
 */
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {
    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    var mapType = MAP_TYPE_NORMAL

    /** The markers on the map, in the order they were added. */
    val markers = ArrayList<Marker>()

    /** The marker whose info window is open: the map shows one at a time. */
    internal var infoWindowMarker: Marker? = null

    var camera: CameraUpdate? = null
        private set

    private var markerClickListener: OnMarkerClickListener? = null

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options).also { markers.add(it) }

    fun clear() {
        markers.clear()
        infoWindowMarker = null
    }

    fun animateCamera(update: CameraUpdate) {
        camera = update
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    /** A tap on [marker]: a listener that does not consume it leaves the info window to open. */
    fun tap(marker: Marker) {
        // An unconsumed tap only opens the info window here, while Google Maps also moves the
        // camera to the marker.
        if (markerClickListener?.onMarkerClick(marker) != true) marker.showInfoWindow()
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
    }
}

interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.rgb(200, 230, 201)) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(latLng, zoom)
}
