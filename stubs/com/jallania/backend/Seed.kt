// Replacement for the app's backends: the server's data, loaded from seed.json, and the vehicle
// timelines it builds from each vehicle's "timeline" spec.
package com.jallania.backend

import com.google.gson.JsonObject
import java.io.File
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class Versions(var current: Int = 0, var minSupported: Int = 0)

class User(
    var uuid: String = "", var name: String = "", var email: String = "", var mobileNumber: String = "",
    var password: String? = null, var orgIds: MutableList<String> = mutableListOf(),
    var profileThumbnailString: String? = null, var onBoardingType: String = "jallania"
)

class Org(
    var uuid: String = "", var orgId: String = "", var organisationName: String = "", var type: String = "FLEET_OWNER",
    var modules: MutableList<String> = mutableListOf(), var invites: MutableList<String> = mutableListOf()
)

class Group(var uuid: String = "", var groupName: String = "", var orgUuid: String = "")

class Seed(
    var jwtSecret: String = "",
    var versions: Versions = Versions(),
    var newOrgModules: MutableList<String> = mutableListOf(),
    var users: MutableList<User> = mutableListOf(),
    var orgs: MutableList<Org> = mutableListOf(),
    var groups: MutableList<Group> = mutableListOf(),
    var vehicles: MutableList<JsonObject> = mutableListOf(),
    var shipments: MutableList<JsonObject> = mutableListOf(),
    var devices: MutableMap<String, JsonObject> = mutableMapOf(),
    var deviceEvents: MutableList<JsonObject> = mutableListOf()
) {
    /** Timeline states (VehicleGpsState JSON) per vehicle uuid, oldest first. */
    val timelines = mutableMapOf<String, MutableList<JsonObject>>()

    companion object {
        const val PATH = "stubs/com/jallania/backend/seed.json"

        fun load(): Seed = gson.fromJson(File(PATH).readText(), Seed::class.java).apply {
            vehicles.forEach { v -> v.obj("timeline")?.let { timelines[v.str("uuid")] = buildTimeline(it) } }
        }
    }
}

private class Point(val lat: Double, val lng: Double, var time: Long)

/** Alternating Stopped/Moving states from spec.start (ms), going back and forth along spec.places ([lat, lng, address]). */
private fun buildTimeline(spec: JsonObject): MutableList<JsonObject> {
    val places = spec.getAsJsonArray("places").map { it.asJsonArray }
    val states = ArrayList<JsonObject>()
    var time = spec.long("start")!!
    var at = 0
    var step = 1
    for (k in 0 until spec["states"].asInt) {
        val from = places[at]
        val a = Point(from[0].asDouble, from[1].asDouble, time)
        if (k % 2 == 0) {
            time += (20 + k * 37 % 100) * 60_000L
            states += gpsState("Stopped", listOf(a, Point(a.lat, a.lng, time)), from[2].asString, from[2].asString, 0.0)
            continue
        }
        if (at + step !in places.indices) step = -step
        at += step
        val to = places[at]
        val line = (0..8).map { i ->
            val f = i / 8.0
            val bend = sin(f * PI) * 0.02 * (if (k % 4 == 1) 1 else -1)
            Point(round5(a.lat + (to[0].asDouble - a.lat) * f + bend), round5(a.lng + (to[1].asDouble - a.lng) * f - bend), 0)
        }
        val legs = line.zipWithNext { p, q -> metres(p, q) }
        val speed = 11.0 + k % 5
        var done = 0.0
        line.forEachIndexed { i, p ->
            if (i > 0) done += legs[i - 1]
            p.time = time + Math.round(done / speed) * 1000
        }
        time = line.last().time
        states += gpsState("Moving", line, from[2].asString, to[2].asString, Math.round(legs.sum()).toDouble())
    }
    return states
}

private fun gpsState(state: String, line: List<Point>, fromAddress: String, toAddress: String, distance: Double) = JsonObject().apply {
    fun location(p: Point, address: String) = JsonObject().apply {
        addProperty("latitude", p.lat)
        addProperty("longitude", p.lng)
        addProperty("address", address)
    }
    addProperty("state", state)
    addProperty("startTime", line.first().time)
    addProperty("endTime", line.last().time)
    addProperty("totalDistance", distance)
    add("timeAwarePolyline", JsonObject().apply { addProperty("polyline", encodePolyline(line)) })
    add("startLocation", location(line.first(), fromAddress))
    add("endLocation", location(line.last(), toAddress))
}

private fun round5(x: Double) = Math.round(x * 1e5) / 1e5

private fun metres(p: Point, q: Point): Double {
    val rad = PI / 180
    val h = sin((q.lat - p.lat) * rad / 2).pow(2) + cos(p.lat * rad) * cos(q.lat * rad) * sin((q.lng - p.lng) * rad / 2).pow(2)
    return 2 * 6_371_000 * asin(sqrt(h))
}

/** Time-aware polyline: Google's polyline encoding of (lat*1e5, lng*1e5, unix seconds), each delta-encoded. */
private fun encodePolyline(line: List<Point>): String {
    val out = StringBuilder()
    var last = longArrayOf(0, 0, 0)
    for (p in line) {
        val cur = longArrayOf(Math.round(p.lat * 1e5), Math.round(p.lng * 1e5), p.time / 1000)
        for (i in 0..2) {
            val d = cur[i] - last[i]
            var v = if (d < 0) (d shl 1).inv() else d shl 1
            while (v >= 0x20) {
                out.append(((0x20L or (v and 0x1f)) + 63).toInt().toChar())
                v = v shr 5
            }
            out.append((v + 63).toInt().toChar())
        }
        last = cur
    }
    return out.toString()
}
