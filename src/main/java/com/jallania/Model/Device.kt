package com.jallania.Model

/**
 * Reply type of the reports API's device(), which nothing calls.
 */
class Device
