/*
 * Shows the dashboard's vehicles as clustered markers on a Google map and opens a vehicle detail
 * screen when a marker is tapped. onViewCreated starts the MapView, takes the view model shared
 * with the host activity, sets up a ClusterManager with click handlers and a custom renderer once
 * the map is ready, and subscribes to the response LiveData. Each response replaces list and calls
 * refreshItemsOnMap, which rebuilds every cluster item. Data can arrive before the map is ready,
 * so the refresh waits until the cluster manager exists and runs once more from onMapReady. The
 * fragment passes resume, pause, low-memory and destroy-view events on to the MapView.
 */
package com.jallania.android.dashboard.ui.mapview

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jallania.android.R
import com.jallania.android.dashboard.model.DashBoardResponse
import com.jallania.android.dashboard.model.Dashboard
import com.jallania.android.dashboard.model.DashboardMap
import com.jallania.android.dashboard.ui.detailview.VehicleDetails
import com.jallania.android.dashboard.viewmodel.DashboardViewModel
import com.jallania.android.utils.requireView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class MapFragment : Fragment() {

    /**
     * Set in onViewCreated from the activity's ViewModelProvider, so fragments of the same
     * activity share one instance.
     */
    lateinit var viewModel: DashboardViewModel
    private lateinit var mapView: MapView
    /**
     * Latest vehicle data from the view model; it starts empty and is replaced whole on each
     * non-null response.
     */
    var list: List<Dashboard> = ArrayList()
    /**
     * Assigned only in onMapReady; refreshItemsOnMap reaches it only after the isInitialized check
     * on mapClusterManager, which is set right after it.
     */
    private lateinit var mMap: GoogleMap
    lateinit var mapClusterManager: ClusterManager<DashboardMap>
    /**
     * Hex colour strings parsed by the renderer's getColor to tint clusters by size.
     */
    val YELLOW = "#FFFF00"
    val RED = "#ff1919"
    val BLUE = "#0086da"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.map_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The MapView must get onCreate with the saved state before any other MapView call.
        requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        // A DashboardViewModel is built here only to read its class; the provider returns the
        // activity-scoped instance.
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(DashboardViewModel()::class.java)
        requireView().findViewById<MapView>(R.id.mapView).onResume()
        // The lifecycle overrides below use this field, so it has to be set before the first of
        // them runs.
        mapView = requireView().findViewById(R.id.mapView)
        requireView().findViewById<MapView>(R.id.mapView).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                mMap = googleMap
                // The cluster manager is created only once the map exists, which is why other code
                // checks whether it is initialized.
                mapClusterManager = ClusterManager<DashboardMap>(context, mMap)
                mapClusterManager.cluster()
                googleMap.setMinZoomPreference(2F)
                // Starting camera centre; the zoom is left unchanged, but it can't drop below the
                // minimum of 2 set just above.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(22.25555, 79.25625362)))
                // Registering the cluster manager as these listeners lets it re-cluster when the
                // camera stops and pass marker clicks to the cluster and item handlers below.
                mMap.setOnCameraIdleListener(mapClusterManager)
                mMap.setOnMarkerClickListener(mapClusterManager)
                mMap.setOnInfoWindowClickListener(mapClusterManager)
                mapClusterManager.setOnClusterClickListener(object : ClusterManager.OnClusterClickListener<DashboardMap> {
                    // Zooms three levels in, rounded down. For example, a zoom of 5.4 gives
                    // floor(8.4) = 8, centred on the cluster, animated over 400 ms.
                    override fun onClusterClick(cluster: Cluster<DashboardMap>?): Boolean {
                        // zoom in on the clicked cluster
                        val newCamera = CameraUpdateFactory.newLatLngZoom(
                                cluster!!.getPosition(),
                                Math.floor((mMap.cameraPosition.zoom + 3).toDouble()).toFloat()
                        )
                        mMap.animateCamera(newCamera, 400, null)
                        // Returning true marks the click as handled, so the map's default marker
                        // behaviour doesn't run.
                        return true
                    }

                })
                mapClusterManager.setOnClusterItemClickListener(object : ClusterManager.OnClusterItemClickListener<DashboardMap> {
                    override fun onClusterItemClick(map: DashboardMap?): Boolean {
                        Log.i("marker click:", map!!.vehicleNo)
                        // The extras copy the tapped item's fields under string keys; lat and long
                        // are null when the item has no mposition.
                        val intent = Intent(activity as Context, VehicleDetails::class.java)
                        intent.putExtra("uuid", map.uuid)
                        intent.putExtra("vehicleNo", map.vehicleNo)
                        intent.putExtra("vehicleType", map.vehicleType)
                        intent.putExtra("gpsState", map.gpsState)
                        intent.putExtra("gpsEndLoaction", map.gpsEndLoaction)
                        intent.putExtra("lat", map.mposition?.latitude)
                        intent.putExtra("long", map.mposition?.longitude)
                        intent.putExtra("course", map.course)

                        startActivity(intent)
                        return true
                    }
                })

                // The renderer is set before the first refresh so the first markers already get
                // the vehicle icons.
                mapClusterManager.setRenderer(CustomeClusterRenderer(context, mMap, mapClusterManager))
                // Draws any list that arrived before the map was ready, since earlier refreshes
                // were skipped.
                refreshItemsOnMap()
            }
        }
        )
        // The subscription starts without waiting for the map; early data is only stored in list.
        observe()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        Log.i("map", "map on resume call")
    }


    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    fun observe() {

        // With the fragment as lifecycle owner, LiveData delivers updates only while it is active
        // and drops the observer when it is destroyed.
        viewModel.getResponse().observe(this, object : Observer<DashBoardResponse> {
            override fun onChanged(response: DashBoardResponse?) {

                // A null response or null data keeps the previous list and markers.
                if (response?.data != null) {
                    list = response.data
                    refreshItemsOnMap()
                }
            }
        })
    }

    fun refreshItemsOnMap() {
        // Does nothing until onMapReady has created the cluster manager; list keeps the data for
        // the later refresh.
        if (::mapClusterManager.isInitialized) {
            // Both the map and the cluster manager are cleared so a refresh never leaves duplicate
            // or stale markers.
            mMap.clear()
            mapClusterManager.clearItems()
            // add markers again
            for (dashboard in list) {
                var latitude: Double?
                if (dashboard.gpsState?.endLocation != null) {
                    // lngLat is read longitude-first: index 1 is latitude and index 0 is
                    // longitude.
                    latitude = dashboard.gpsState.endLocation.lngLat?.get(1)
                    var longitude = dashboard.gpsState.endLocation.lngLat?.get(0)

                    var vehicleNo = dashboard.vehicleRegistrationNumber
                    var uuid = dashboard.uuid
                    var gpsState = dashboard.gpsState.state
                    var address = dashboard.gpsState.endLocation.address
                    var course = dashboard.gpsState.endLocation.course
                    var vehicleType = dashboard.vehicleType

                    // Vehicles missing a coordinate, registration number or uuid get no marker;
                    // other missing fields get the defaults below.
                    if (latitude != null && longitude != null && vehicleNo != null && uuid != null) {
                        // A missing state becomes "N/A", which the renderer treats like any
                        // unknown state and shows with a disconnected icon.
                        mapClusterManager.addItem(DashboardMap(latitude, longitude, gpsState
                                ?: "N/A", vehicleNo, address
                                ?: "N/A", course ?: 0.0, vehicleType ?: "", uuid))
                    }
                }

            }
            // Re-clustering is needed for the added items to appear on the map.
            mapClusterManager.cluster()
        }

    }

    /**
     * Declared inner so getColor can read the fragment's colour fields.
     */
    inner class CustomeClusterRenderer(context: Context?, map: GoogleMap?, clusterManager: ClusterManager<DashboardMap>?) : DefaultClusterRenderer<DashboardMap>(context, map, clusterManager) {

        /**
         * Runs before each single-vehicle marker is created and sets its icon from the item's type
         * and GPS state.
         */
        override fun onBeforeClusterItemRendered(item: DashboardMap?, markerOptions: MarkerOptions?) {
            super.onBeforeClusterItemRendered(item, markerOptions)
            // use this to make your change to the marker option

            var gpsState: String? = item?.gpsState
            var vehicleType: String? = item?.vehicleType
            // Default is a trailer icon: "Moving" and "Stopped" get their own images, and any
            // other state, null included, gets the disconnected one.
            var imgId: Int =
                    if (gpsState == "Moving") {
                        R.drawable.trailermoving1x
                    } else if (gpsState == "Stopped") {
                        R.drawable.trailerstopped1x
                    } else {
                        R.drawable.trailerdisconnected1x
                    }

            // A null or empty type keeps the trailer choice; otherwise only "bus" replaces it
            // here.
            if (item?.vehicleType.isNullOrEmpty()) {
                if (gpsState == "Moving") {
                    imgId = R.drawable.trailermoving1x
                } else if (gpsState == "Stopped") {
                    imgId = R.drawable.trailerstopped1x
                } else {
                    imgId = R.drawable.trailerdisconnected1x
                }
            } else {
                imgId = if (item?.vehicleType == "bus" && item?.gpsState == "Moving") {
                    R.drawable.busmoving1x

                } else if (item?.vehicleType == "bus" && item?.gpsState == "Stopped") {
                    R.drawable.busstopped1x
                } else if (item?.vehicleType == "bus") {
                    R.drawable.busdisconnected1x
                } else {
                    imgId
                }
            }

            // Each block below changes the icon only for its own type and passes on the current
            // value otherwise. Unlisted types, for example "van", end with the trailer icon.
            imgId = if (vehicleType == "auto" && gpsState == "Moving") {
                R.drawable.automoving1x
            } else if (vehicleType == "auto" && gpsState == "Stopped") {
                R.drawable.autostopped1x
            } else if (vehicleType == "auto") {
                R.drawable.autodisconnected1x
            } else {
                imgId
            }

            imgId = if (vehicleType == "bike" && gpsState == "Moving") {
                R.drawable.bikemoving1x
            } else if (vehicleType == "bike" && gpsState == "Stopped") {
                R.drawable.bikestopped1x
            } else if (vehicleType == "bike") {
                R.drawable.bikedisconnected1x
            } else {
                imgId
            }

            imgId = if (vehicleType == "tractor" && gpsState == "Moving") {
                R.drawable.tractormoving1x
            } else if (vehicleType == "tractor" && gpsState == "Stopped") {
                R.drawable.tractorstopped1x
            } else if (vehicleType == "tractor") {
                R.drawable.tractordisconncted1x
            } else {
                imgId
            }

            imgId = if (vehicleType == "car" && gpsState == "Moving") {
                R.drawable.carmoving1x
            } else if (vehicleType == "car" && gpsState == "Stopped") {
                R.drawable.carstopped1x
            } else if (vehicleType == "car") {
                R.drawable.cardisconnected1x
            } else {
                imgId
            }

            // A later check for "container" runs after this one and overwrites its result.
            imgId = if (vehicleType == "container" && gpsState == "Moving") {
                R.drawable.carmoving1x
            } else if (vehicleType == "container" && gpsState == "Stopped") {
                R.drawable.carstopped1x
            } else if (vehicleType == "container") {
                R.drawable.cardisconnected1x
            } else {
                imgId
            }

            imgId = if (vehicleType == "open" && gpsState == "Moving") {
                R.drawable.opentruckmoving1x
            } else if (vehicleType == "open" && gpsState == "Stopped") {
                R.drawable.opentruckstopped1x
            } else if (vehicleType == "open") {
                R.drawable.opentruckdisconnected1x
            } else {
                imgId
            }

            // Being the last check for "container", this block decides that type's icon: truck
            // images by state.
            imgId = if (vehicleType == "container" && gpsState == "Moving") {
                R.drawable.truckmoving1x
            } else if (vehicleType == "container" && gpsState == "Stopped") {
                R.drawable.truckstopped1x
            } else if (vehicleType == "container") {
                R.drawable.truckdisconnected1x
            } else {
                imgId
            }

            // The icon goes into the options before the marker is built, so it shows from the
            // start.
            markerOptions?.icon(BitmapDescriptorFactory.fromResource(imgId))
        }

        override fun getColor(clusterSize: Int): Int {
            // Sizes 1 to 9 are blue, 10 to 99 yellow, and anything else red. For example, 5 gives
            // blue, 42 yellow and 150 red.
            return if (clusterSize in 1..9) {
                Color.parseColor(BLUE)// Your color for clusters with size within 1 - 9
            } else if (clusterSize in 10..99) {
                Color.parseColor(YELLOW) // Your color for clusters with size within 10 - 99
            } else {
                Color.parseColor(RED)

            }
        }

    }
}
