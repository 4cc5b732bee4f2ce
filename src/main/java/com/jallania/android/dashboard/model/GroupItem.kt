package com.jallania.android.dashboard.model

/**
 * A class to hold Group data
 * */
data class GroupItem(
    val groupName: String? = null,
    val count: Int? = null,
    val uuid: String? = null
)
