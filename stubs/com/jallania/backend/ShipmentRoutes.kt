// Replacement for the app's backends: shipment list (filters, search, sort, cursor paging),
// count, suggestions, single shipment and alert snooze.
package com.jallania.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private const val SHIPMENT_PAGE = 10
private val sortKeys = mapOf("" to "shipmentDate", "earliestDate" to "shipmentDate", "latestDate" to "shipmentDate",
    "lastSyncUpTime" to "lastSyncUpTime", "syncUpDueTime" to "syncUpDueTime", "edd" to "edd")

internal fun BackendServer.shipmentRoutes(): List<Route> = listOf(
    route("GET", "/shipment-view/shipments/v1", Auth.HTTP) { r ->
        val sortBy = r.q("sortBy")
        val key = sortKeys[sortBy] ?: return@route fail(400, "unknown sortBy $sortBy", 400)
        val filter = parseObject(r.q("filters"))
        val byKey = compareBy<JsonObject>({ it.long(key) ?: Long.MAX_VALUE }, { it.str("uuid") })
        val rows = shipments(r).filter { matches(it, filter) && found(it, r.q("search")) }
            .sortedWith(if (sortBy == "latestDate") byKey.reversed() else byKey)
        if (r.q("count") == "true") return@route json(rows.size)
        val after = r.query["from"]?.let { cursor -> runCatching { gson.fromJson(cursor, JsonArray::class.java)[1].asString }.getOrNull() ?: "" }
        val start = if (after == null) 0 else rows.indexOfFirst { it.str("uuid") == after }.let { if (it < 0) rows.size else it + 1 }
        json(rows.drop(start).take(SHIPMENT_PAGE))
    },
    route("GET", "/shipment-view/suggest/([^/]+)", Auth.HTTP) { r ->
        json(shipments(r).map { it.str(r.groups[0]) }.filter { it.isNotEmpty() && it.contains(r.q("search"), true) }.distinct().sorted())
    },
    route("GET", "/shipment/v1/shipment/([^/]+)", Auth.STATUS) { r ->
        shipments(r).find { it.str("uuid") == r.groups[0] }?.let { ok(it) } ?: fail(404, "shipment not found")
    },
    route("PUT", "/shipment/v1/shipment/([^/]+)/alert/snooze", Auth.STATUS) { r ->
        val shipment = shipments(r).find { it.str("uuid") == r.groups[0] } ?: return@route fail(404, "shipment not found")
        val alert = shipment.getAsJsonArray("alerts")?.map { it.asJsonObject }
            ?.find { it.long("createdAt") == r.json.long("createdAt") && it.str("description") == r.json.str("description") }
            ?: return@route fail(404, "alert not found")
        alert.addProperty("status", "SNOOZED")
        ok(shipment)
    }
)

private fun BackendServer.shipments(r: Req) = data.shipments.filter { it.str("orgUuid") == r.orgUuid }

private fun found(s: JsonObject, text: String) = s.str("shipmentNumber").contains(text, true) ||
    (s.obj("fleetInfo")?.obj("vehicle")?.str("vehicleRegistrationNumber") ?: "").contains(text, true)

/** The Filter JSON keys the filter dialog sets; an empty list or a missing key means all. */
private fun matches(s: JsonObject, filter: JsonObject): Boolean {
    fun anyOf(key: String, values: List<String>) = filter.getAsJsonArray(key)?.map { it.asString }?.takeIf { it.isNotEmpty() }
        ?.let { wanted -> values.any { v -> wanted.any { it.equals(v, true) } } } ?: true
    fun within(key: String): Boolean {
        val range = filter.obj(key) ?: return true
        val value = s.long(key) ?: return false
        return value >= (range.long("from") ?: Long.MIN_VALUE) && value <= (range.long("till") ?: Long.MAX_VALUE)
    }
    val alertTypes = s.getAsJsonArray("alerts")?.map { it.asJsonObject.str("type") } ?: emptyList()
    return anyOf("shipmentStatus", listOf(s.str("shipmentStatus"))) && anyOf("priority", listOf(s.str("priority"))) &&
        anyOf("alertType", alertTypes) && anyOf("salesOffice", listOf(s.str("salesOffice"))) &&
        anyOf("shipmentTrackingStatus", listOf(s.str("shipmentTrackingStatus"))) && within("edd") && within("shipmentDate")
}
