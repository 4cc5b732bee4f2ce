/*
 * Wraps an optional Itinerary with a required error string and status code.
 */
package com.jallania.android.dashboard.model

class ItineraryResponse(

    val data: Itinerary? = null,

	val error: String,

	val status: Int
)
