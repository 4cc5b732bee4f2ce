/*
 * Gson model of shipment filter criteria, each field written under the JSON key in its
 * @SerializedName. All fields start null. By default Gson leaves null fields out when serializing,
 * so only the criteria that were set appear in the JSON.
 */
package com.jallania.android.shipment.model

import com.google.gson.annotations.SerializedName

class Filter {
    /**
     * Typed Any, so Gson writes whatever runtime object is assigned. When reading, it yields
     * generic values such as maps, lists, strings or doubles.
     */
    @SerializedName("_customeFieldCn")
    var _customeFieldCn: Any? = null

    @SerializedName("_customeFieldSh")
    var _customeFieldSh: Any? = null

    @SerializedName("_exists")
    var _exists: String? = null

    /**
     * The elements of an Array<Any> are likewise serialized by their runtime types.
     */
    @SerializedName("_notExists")
    var _notExists: Array<Any>? = null

    /**
     * Lists like this one are written as JSON arrays.
     */
    @SerializedName("alertType")
    var alertType: ArrayList<String>? = null

    @SerializedName("billingParty")
    var billingParty: String? = null

    @SerializedName("challanBranchName")
    var challanBranchName: String? = null

    @SerializedName("challanRegionName")
    var challanRegionName: String? = null

    @SerializedName("challanZoneName")
    var challanZoneName: String? = null

    @SerializedName("completionTime")
    var completionTime: Any? = null

    @SerializedName("consignee")
    var consignee: Array<Any>? = null

    @SerializedName("consigner")
    var consigner: String? = null

    @SerializedName("consignmentDate")
    var consignmentDate: String? = null

    @SerializedName("contractToParty")
    var contractToParty: String? = null

    @SerializedName("destination")
    var destination: String? = null

    /**
     * A nested range object whose till is a number and whose from is text.
     */
    @SerializedName("edd")
    var edd: Edd? = null

    @SerializedName("fleetOwner")
    var fleetOwner: String? = null

    @SerializedName("issue")
    var issue: String? = null

    @SerializedName("issueType")
    var issueType: String? = null

    @SerializedName("lastSyncUpTime")
    var lastSyncUpTime: Any? = null

    @SerializedName("material")
    var material: String? = null

    @SerializedName("origin")
    var origin: String? = null

    @SerializedName("podStatus")
    var podStatus: String? = null

    @SerializedName("priority")
    var priority: ArrayList<String>? = null

    @SerializedName("region")
    var region: String? = null

    @SerializedName("salesOffice")
    var salesOffice: ArrayList<String>? = null

    /**
     * A nested from/till range in which both ends are text, unlike edd.
     */
    @SerializedName("shipmentDate")
    var shipmentDate: ShipmentDate? = null

    @SerializedName("shipmentStatus")
    var shipmentStatus: ArrayList<String>? = null

    @SerializedName("shipmentTrackingStatus")
    var shipmentTrackingStatus: ArrayList<String>? = null

    @SerializedName("trackingMode")
    var trackingMode: String? = null

    @SerializedName("zone")
    var zone: String? = null
}
