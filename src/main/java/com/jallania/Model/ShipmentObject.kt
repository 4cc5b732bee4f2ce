/*
 * Describes a shipment as a tree of nested data classes filled from JSON. Stages hold their place,
 * hub, times and optional trip point, and FleetInfo holds the vehicle and the people involved.
 * Each nested class gives every member a default, so each class can be built with no arguments.
 * Nullable members need `?.` or a null check before use; non-null ones such as shipmentStages,
 * fleetInfo and alerts can be read directly.
 */
package com.jallania.Model

/**
 * A shipment as the shipment-view API sends it; JSON keys are the member names. Members the
 * screens read with `.` default to empty objects, so a missing key does not throw.
 */
data class ShipmentObject(
    var uuid: String? = null,
    val shipmentNumber: String? = null,
    val shipmentStatus: String? = null,
    val shipmentTrackingStatus: String? = null,
    val shipmentStages: List<Stage> = listOf(),
    val fleetInfo: FleetInfo = FleetInfo(),
    var alerts: ArrayList<ResourceAlert> = ArrayList(),
    val lastSyncUpTime: Long? = null,
    val syncUpDueTime: Long? = null,
    val lastTripPoint: LastTripPoint? = null,
    val currentLocation: CurrentLocation? = null,
    val consignments: List<Consignment>? = null,
    val edd: Long? = null,
    val shipmentDate: Long? = null
) {
    /**
     * One stage of the route. place and hub are non-null Place objects, so `stage.place.name`
     * needs only the check on name itself.
     */
    data class Stage(
        val status: String? = null,
        val place: Place = Place(),
        val hub: Place = Place(),
        val arrivalTime: Long? = null,
        val departureTime: Long? = null,
        val eta: Long? = null,
        val actualActivityEndTime: Long? = null,
        val tripPoint: TripPoint? = null
    )

    data class Place(val name: String? = null)

    /**
     * isDisconnected is false when the key is absent. remainingDistance and currentGpsState stay
     * null in that case.
     */
    data class TripPoint(
        val isDisconnected: Boolean = false,
        val remainingDistance: Double? = null,
        val currentGpsState: CurrentGpsState? = null
    )

    data class CurrentGpsState(val state: String? = null, val totalTime: Long? = null)

    /**
     * driver and fleetOwner are non-null Persons, while broker and forwardingAgent may be null and
     * need a check.
     */
    data class FleetInfo(
        val vehicle: Vehicle? = null,
        val trackingMode: String? = null,
        val lbsNumber: String? = null,
        val driver: Person = Person(),
        val broker: Person? = null,
        val fleetOwner: Person = Person(),
        val forwardingAgent: Person? = null
    )

    data class Vehicle(val vehicleRegistrationNumber: String? = null)

    /**
     * A person has a direct mobileNumber and may also have a list of Contacts, each carrying its
     * own mobileNumber.
     */
    data class Person(val name: String? = null, val mobileNumber: String? = null, val contacts: List<Contact>? = null)

    data class Contact(val mobileNumber: String? = null)

    data class LastTripPoint(val assetPayload: AssetPayload? = null)

    data class AssetPayload(val carrierModelId: String? = null)

    data class CurrentLocation(val address: String? = null)

    data class Consignment(val status: String? = null)
}
