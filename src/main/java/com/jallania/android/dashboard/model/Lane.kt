/*
 * Data class holding a single nullable value of any type, defaulting to null.
 */
package com.jallania.android.dashboard.model

data class Lane(

    val any: Any? = null
)
