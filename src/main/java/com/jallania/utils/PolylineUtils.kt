package com.jallania.utils

class PolylineUtils {

    data class TimePoint(val latitude: Double, val longitude: Double, val time: Long)

    /**
     * Decodes a time-aware polyline: Google's polyline encoding applied to (lat, lng, time)
     * triples, each delta-encoded against the previous point; lat/lng at 1e5, time in seconds.
     */
    class PolylineDecoder {

        fun decodeTimeAwarePolyline(encoded: String): List<TimePoint> {
            val points = ArrayList<TimePoint>()
            val values = LongArray(3)
            var index = 0
            while (index < encoded.length) {
                for (i in 0..2) {
                    var result = 0L
                    var shift = 0
                    do {
                        val b = encoded[index++].code - 63
                        result = result or ((b and 0x1f).toLong() shl shift)
                        shift += 5
                    } while (b >= 0x20)
                    values[i] += if (result and 1L != 0L) (result shr 1).inv() else result shr 1
                }
                points.add(TimePoint(values[0] / 1e5, values[1] / 1e5, values[2]))
            }
            return points
        }

        companion object {
            private val instance = PolylineDecoder()

            @JvmStatic
            fun getInstance(): PolylineDecoder = instance
        }
    }
}
