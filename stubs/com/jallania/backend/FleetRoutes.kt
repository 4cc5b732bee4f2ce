// Replacement for the app's backends: live-tracking dashboard, itineraries, daily km reports,
// timelines, device sessions and device events.
package com.jallania.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset

private const val VEHICLE_PAGE = 50

internal fun BackendServer.fleetRoutes(): List<Route> = listOf(
    route("POST", "/fleet-manager/v1/dashBoard/vehicle/page", Auth.STATUS) { r ->
        val start = r.q("next").toIntOrNull()?.coerceAtLeast(0) ?: 0
        val found = vehicles(r).filter { matches(it, r.json) }
        json(mapOf("status" to 200, "syncId" to System.currentTimeMillis(),
            "next" to (start + VEHICLE_PAGE).takeIf { it < found.size }, "data" to found.drop(start).take(VEHICLE_PAGE).map { dash(it) }))
    },
    route("POST", "/fleet-manager/v1/dashBoard/metadata", Auth.STATUS) { r ->
        val all = vehicles(r)
        fun counts(names: List<String>) = listOf(mapOf("filterName" to "All", "count" to all.size)) +
            names.groupingBy { it }.eachCount().map { (name, count) -> mapOf("filterName" to name, "count" to count) }
        val groups = data.groups.filter { it.orgUuid == r.orgUuid }
            .map { g -> mapOf("groupName" to g.groupName, "count" to all.count { g.uuid in groupsOf(it) }, "uuid" to g.uuid) }
        ok(mapOf("all" to all.size, "deviceType" to counts(all.map { it.str("source") }), "gps" to counts(all.map { gpsName(it) }),
            "group" to listOf(mapOf("groupName" to "All", "count" to all.size)) + groups, "whereTo" to counts(all.map { whereTo(it) })))
    },
    route("GET", "/itinerary/v1/detail/([^/]+)", Auth.STATUS) { r ->
        vehicle(r)?.let { ok(it.obj("itinerary") ?: JsonObject()) } ?: fail(404, "vehicle not found")
    },
    route("GET", "/fleet-manager/v1/dashBoard/detail/([^/]+)", Auth.STATUS) { r ->
        vehicle(r)?.let { ok(dash(it)) } ?: fail(404, "vehicle not found")
    },
    route("GET", "/reports/dailySummery", Auth.HTTP) { r ->
        val buckets = vehicle(r, r.q("vehicleId"))?.getAsJsonArray("dailyKm")?.map { it.asJsonArray }?.map { day ->
            val key = LocalDate.parse(day[0].asString).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
            mapOf("key" to key, "key_as_string" to day[0].asString, "doc_count" to 1, "movedDistance" to mapOf("value" to day[1].asDouble * 1000))
        } ?: emptyList()
        json(mapOf("took" to 1, "timed_out" to false, "aggregations" to mapOf("values" to mapOf("buckets" to buckets))))
    },
    route("GET", "/reports/timeline/(older|newer)", Auth.HTTP) { r ->
        val states = vehicle(r, r.q("vehicleId"))?.let { data.timelines[it.str("uuid")] } ?: emptyList<JsonObject>()
        val at = r.q("startTime").toLongOrNull() ?: return@route fail(400, "startTime is required", 400)
        val limit = r.q("limit").toIntOrNull() ?: 50
        json(if (r.groups[0] == "older") states.filter { it.long("startTime")!! < at }.reversed().take(limit)
        else states.filter { it.long("startTime")!! > at }.take(limit))
    },
    route("GET", "/device-manager/admin/session/([^/]+)", Auth.NONE) { r ->
        data.devices[r.groups[0]]?.let { ok(it.deepCopy().apply { addProperty("imei", r.groups[0]) }) }
            ?: fail(404, "no session for imei ${r.groups[0]}")
    },
    route("GET", "/shipment-view/deviceevent/events", Auth.HTTP) { r ->
        val own = vehicles(r).map { it.str("uuid") }
        json(data.deviceEvents.filter { it.str("vehicleId") in own && r.q("byImei").let { imei -> imei.isEmpty() || imei == it.str("imei") } })
    }
)

private fun BackendServer.vehicles(r: Req) = data.vehicles.filter { it.str("orgUuid") == r.orgUuid }

private fun BackendServer.vehicle(r: Req, uuid: String = r.groups[0]) = vehicles(r).find { it.str("uuid") == uuid }

private fun groupsOf(v: JsonObject) = v.getAsJsonArray("groups")?.map { it.asString } ?: emptyList()

private fun gpsName(v: JsonObject) = v.obj("gpsState")?.str("state")?.ifEmpty { null } ?: "No Data"

/** Trip state, one or two words, from the itinerary: "At/To <purpose>", "Trip Completed" or "No Trip". */
private fun whereTo(v: JsonObject): String {
    val trip = v.obj("itinerary")
    val current = trip?.obj("currentTripPoint")
    val next = trip?.obj("nextTripPoint")
    return when {
        current != null -> (if (current.str("status") == "AT") "At " else "To ") + current.str("purpose")
        next != null -> "To " + next.str("purpose")
        trip?.obj("lastTripPoint") != null -> "Trip Completed"
        else -> "No Trip"
    }
}

/** FilterPayload: source = device type, gpsState, groups = group uuid, whereTo = trip state, searchKey; "" (or whereTo "All") means all. */
private fun matches(v: JsonObject, filter: JsonObject): Boolean {
    fun pass(key: String, value: String) = filter.str(key).let { it.isEmpty() || it == "All" || it.equals(value, true) }
    val groups = filter.get("groups")?.takeUnless { it.isJsonNull }
        ?.let { g -> if (g.isJsonArray) g.asJsonArray.map { it.asString } else listOf(g.asString) }?.filter { it.isNotEmpty() } ?: emptyList()
    return pass("source", v.str("source")) && pass("gpsState", gpsName(v)) && pass("whereTo", whereTo(v)) &&
        (groups.isEmpty() || groupsOf(v).any { it in groups }) &&
        v.str("vehicleRegistrationNumber").contains(filter.str("searchKey"), true)
}

/** A vehicle as the Dashboard model reads it: trip point, trip state and the end location's latitude/longitude filled in. */
private fun dash(v: JsonObject) = v.deepCopy().apply {
    listOf("itinerary", "dailyKm", "timeline").forEach { remove(it) }
    val trip = v.obj("itinerary")
    (trip?.obj("currentTripPoint") ?: trip?.obj("nextTripPoint") ?: trip?.obj("lastTripPoint"))?.let { add("tripPoint", it) }
    addProperty("whereTo", whereTo(v))
    obj("gpsState")?.let { gps ->
        if (gps.has("startTime") && gps.has("endTime")) gps.addProperty("totalTime", gps.long("endTime")!! - gps.long("startTime")!!)
        gps.obj("endLocation")?.getAsJsonArray("lngLat")?.let { lngLat ->
            gps.obj("endLocation")!!.addProperty("longitude", lngLat[0].asDouble)
            gps.obj("endLocation")!!.addProperty("latitude", lngLat[1].asDouble)
        }
    }
}
