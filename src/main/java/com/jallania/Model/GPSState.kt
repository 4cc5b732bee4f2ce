package com.jallania.Model

/**
 * Gson maps the JSON strings to these by name, and toString() gives the name back.
 */
enum class GPSState {
    Unknown, Stopped, Moving, Disconnected
}
