package com.jallania.android.constant

class Constant {
    companion object{
        /**
         * The trailing slash makes relative endpoint paths append to this URL instead of replacing
         * its last segment. The system property jallania.backend points it, and the other backend
         * hosts, at a replacement server.
         */
        val BASE_URL = System.getProperty("jallania.backend") ?: "https://api.tracking.example/"
        val MODULE_LIST = "moduleList"
        val EMAIL = "email"
        val USERNAME = "userName"
        val MOBILENO = "mobileNo"
        val USER_OBJECT = "user_object"
        val ENCODED_STRING = "encoded_string"
    }
}
