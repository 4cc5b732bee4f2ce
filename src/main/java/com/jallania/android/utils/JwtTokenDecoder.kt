/*
 * Reads the userId and orgId claims from a JWT string and builds Base64 text from a small JSON
 * object; the companion functions share no state.
 */
package com.jallania.android.utils

import com.auth0.android.jwt.JWT

import kotlin.text.Charsets

import org.json.JSONObject

class JwtTokenDecoder {

    companion object{

        fun getUserId(token: String): String?{
            val jwt = JWT(token)
                return  jwt.getClaim("userId").asString()
        }
        fun getOrgId(token: String): String?{
            val jwt = JWT(token)
            return  jwt.getClaim("orgId").asString()
        }

        // Base64-encodes a JSON payload holding the vehicle id and expiry time
        fun encoded(vehicleId: String, expTime:Long): String{
            val deviceInfo = JSONObject()
            deviceInfo.put("vid",vehicleId)
            deviceInfo.put("expTime",expTime)

            val data = deviceInfo.toString().toByteArray(Charsets.UTF_8)
            // DEFAULT wraps long output into lines and ends it with a newline, so the returned
            // text carries line breaks.
            return String(android.util.Base64.encode(data, android.util.Base64.DEFAULT), Charsets.UTF_8)
        }

    }

}
