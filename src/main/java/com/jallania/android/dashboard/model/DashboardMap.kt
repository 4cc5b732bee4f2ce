/*
 * Turns one vehicle's coordinates and display data into an item for the Google Maps clustering
 * library, which reads position, title (vehicle number) and snippet (GPS state) from fields that
 * init copies from the constructor arguments.
 */
package com.jallania.android.dashboard.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class DashboardMap(lat:Double,lng:Double,state:String,vehicleNo:String,endlocation:String,course:Double,vehicleType:String,uuid:String):ClusterItem
{
    var vehicleNo = ""
    var gpsState = ""
    var uuid:String = ""
    var gpsEndLoaction = ""
    var vehicleType = ""
    var mposition: LatLng? = null
    var course:Double = 0.0
    override fun getSnippet(): String {
        return gpsState
    }

    override fun getTitle(): String {
        return vehicleNo
    }

    override fun getPosition(): LatLng {
        // init always sets mposition, so this throws only if the field is later set to null.
        return mposition!!
    }

    init {
        mposition = LatLng(lat, lng)
        gpsState = state
        this.vehicleNo = vehicleNo
        gpsEndLoaction = endlocation
        this.course = course
        this.vehicleType = vehicleType
        this.uuid = uuid
    }
}
