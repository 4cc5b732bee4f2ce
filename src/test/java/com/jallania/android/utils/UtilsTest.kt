/*
 * Robolectric unit tests pin the exact outputs of the helpers for fixed inputs: a time-aware
 * polyline decoder, duration text, the end-of-day time used by the timeline jump, and reading
 * token claims plus building an encoded share key. Robolectric supplies android.util.Base64 for
 * the token test.
 */
package com.jallania.android.utils

import android.util.Base64
import com.jallania.utils.PolylineUtils.PolylineDecoder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun decodesTimeAwarePolyline() {
        // (38.5, -120.2, 1500000000), (40.7, -120.95, +60 s), (43.252, -126.453, +240 s)
        val points = PolylineDecoder.getInstance().decodeTimeAwarePolyline("_p~iF~ps|U_ov_lxA_ulLnnqCwB_mqNvxq`@_N")
        assertEquals(listOf(38.5, 40.7, 43.252), points.map { it.latitude })
        assertEquals(listOf(-120.2, -120.95, -126.453), points.map { it.longitude })
        // Times are in seconds, and each point's offset is added to the previous point's time:
        // 1500000060 + 240 = 1500000300.
        assertEquals(listOf(1500000000L, 1500000060L, 1500000300L), points.map { it.time })
    }

    @Test
    fun durationsShowTheTwoLargestUnits() {
        val minute = 60_000L
        val hour = 60 * minute
        val day = 24 * hour
        // Only the two largest units are shown, and the smaller one stays even at zero: 2 days 30
        // min gives 2 days 0 hr.
        assertEquals("2 days 0 hr", TimeManager.getTimeDifference(0L, 2 * day + 30 * minute))
        assertEquals("2 days 0 hr", TimeManager.getTimeDisconnected(2 * day + 30 * minute))
        // The one-argument form measures from now back to the given time, here 2 days 30 minutes
        // ago.
        assertEquals("2 days 0 hr", TimeManager.getTimeDifference(System.currentTimeMillis() - 2 * day - 30 * minute))
        assertEquals("1 hr 5 min", TimeManager.getTimeDifference(0L, hour + 5 * minute))
        // 7 min 5 s shows minutes alone, because seconds are dropped once minutes lead.
        assertEquals("7 min", TimeManager.getTimeDifference(0L, 7 * minute + 5_000))
        assertEquals("30 sec", TimeManager.getTimeDisconnected(30_000))
        // A time that is still in the future gives N/A.
        assertEquals("N/A", TimeManager.getTimeDifference(System.currentTimeMillis() + 500))
    }

    @Test
    fun timelineJumpEndsAtTheEndOfTheDay() {
        // Calendar months start at 0, so 4 is May; the 9:15 time becomes the last second of that
        // day.
        val morning = Calendar.getInstance().apply { set(2025, 4, 30, 9, 15, 0) }
        val end = Calendar.getInstance().apply { timeInMillis = TimeManager.getTimeforTimeLine(morning.time) }
        assertEquals(listOf(30, 23, 59, 59), listOf(end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND)))
    }

    @Test
    fun tokenClaimsAndShareKey() {
        // Token parts are URL-safe Base64 without padding or line breaks, and a literal sig part
        // is enough for the claims to be read.
        fun part(json: String) = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val withOrg = part("""{"alg":"HS256"}""") + "." + part("""{"userId":"u-1","orgId":"o-9"}""") + ".sig"
        val withoutOrg = part("""{"alg":"HS256"}""") + "." + part("""{"userId":"u-2"}""") + ".sig"
        assertEquals("u-1", JwtTokenDecoder.getUserId(withOrg))
        assertEquals("o-9", JwtTokenDecoder.getOrgId(withOrg))
        // A payload without orgId gives null rather than an error.
        assertNull(JwtTokenDecoder.getOrgId(withoutOrg))
        // The share key is standard Base64 of a JSON object that holds vid and expTime.
        val key = JSONObject(String(Base64.decode(JwtTokenDecoder.encoded("v-7", 1234L), Base64.DEFAULT)))
        assertEquals("v-7", key.getString("vid"))
        assertEquals(1234L, key.getLong("expTime"))
    }
}
