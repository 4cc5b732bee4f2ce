// Replacement for the app's backends (api, functions, device tracker and org logo hosts): one
// in-process HTTP server on the JDK's HttpServer that answers every endpoint the app calls.
package com.jallania.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal val gson = Gson()

/** NONE: no token; STATUS: a bad token gets HTTP 200 {status:401}; HTTP: a bad token gets HTTP 401 (bare array/number replies). */
enum class Auth { NONE, STATUS, HTTP }

class Route(val method: String, val path: Regex, val auth: Auth, val handle: (Req) -> Reply)

internal fun route(method: String, path: String, auth: Auth, handle: (Req) -> Reply) = Route(method, Regex(path), auth, handle)

class Req(val query: Map<String, String>, val body: String, val authorization: String?, val groups: List<String>) {
    var user: User? = null
    var orgUuid: String? = null
    val me: User get() = user!!
    val json: JsonObject by lazy { parseObject(body) }
    fun q(name: String) = query[name] ?: ""
}

class Reply(val code: Int, val bytes: ByteArray, val type: String = "application/json; charset=utf-8")

class Mail(val to: String, val subject: String, val content: String)

internal fun json(value: Any?, code: Int = 200) = Reply(code, gson.toJson(value).toByteArray(Charsets.UTF_8))
internal fun ok(data: Any? = null) = json(mapOf("status" to 200, "data" to data))
internal fun fail(status: Int, error: String, code: Int = 200) = json(mapOf("status" to status, "error" to error), code)

internal fun parseObject(text: String): JsonObject = gson.fromJson(text.ifBlank { "{}" }, JsonObject::class.java)
internal fun JsonObject.str(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
internal fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
internal fun JsonObject.long(key: String): Long? = str(key).let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }

class BackendServer private constructor(port: Int) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url = "http://127.0.0.1:${http.address.port}/"
    var data: Seed = Seed.load()
        internal set
    val emails: MutableList<Mail> = CopyOnWriteArrayList()
    val requests: MutableList<String> = CopyOnWriteArrayList()
    private val lastOtp = ConcurrentHashMap<String, String>()
    private val pendingOtp = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()
    private val routes = accountRoutes() + fleetRoutes() + shipmentRoutes()

    init {
        http.createContext("/") { handle(it) }
        http.start()
    }

    fun otpFor(mobile: String): String? = lastOtp[mobile]

    fun stop() = http.stop(0)

    /** Reloads the seed and forgets requests, e-mails and OTPs. */
    @Synchronized
    fun reset() {
        data = Seed.load()
        listOf(emails, requests).forEach { it.clear() }
        lastOtp.clear()
        pendingOtp.clear()
    }

    fun tokenFor(userUuid: String, orgUuid: String? = null): String {
        val claims = JsonObject().apply {
            addProperty("userId", userUuid)
            orgUuid?.let { addProperty("orgId", it) }
            addProperty("iat", System.currentTimeMillis() / 1000)
        }
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(claims.toString().toByteArray())
        return head + "." + sign(head)
    }

    internal fun makeOtp(mobile: String): String {
        val otp = (100000 + random.nextInt(900000)).toString()
        lastOtp[mobile] = otp
        pendingOtp[mobile] = otp
        println("[backend] SMS to $mobile: your OTP is $otp")
        return otp
    }

    internal fun takeOtp(mobile: String, otp: String) = otp.isNotEmpty() && pendingOtp.remove(mobile, otp)

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun sign(text: String) = b64(Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(data.jwtSecret.toByteArray(), "HmacSHA256"))
        doFinal(text.toByteArray())
    })

    private fun claims(authorization: String?): JsonObject? {
        val parts = authorization?.removePrefix("Bearer ")?.trim()?.split(".") ?: return null
        if (parts.size != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).toByteArray(), parts[2].toByteArray())) return null
        return try {
            parseObject(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8))
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun handle(ex: HttpExchange) {
        val uri = ex.requestURI
        requests += ex.requestMethod + " " + uri.path + (uri.query?.let { "?$it" } ?: "")
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val reply = try {
            val route = routes.firstOrNull { it.method == ex.requestMethod && it.path.matches(uri.path) }
            if (route == null) fail(404, "no endpoint ${ex.requestMethod} ${uri.path}", 404)
            else synchronized(this) {
                val query = (uri.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
                    URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
                }
                val groups = route.path.matchEntire(uri.path)!!.groupValues.drop(1)
                dispatch(route, Req(query, body, ex.requestHeaders.getFirst("Authorization"), groups))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            fail(500, e.toString(), 500)
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    private fun dispatch(route: Route, req: Req): Reply {
        if (route.auth != Auth.NONE) {
            val claims = claims(req.authorization)
            req.user = claims?.let { c -> data.users.find { it.uuid == c.str("userId") } }
                ?: return fail(401, "invalid or expired token", if (route.auth == Auth.HTTP) 401 else 200)
            req.orgUuid = claims.str("orgId").ifEmpty { null }
        }
        return route.handle(req)
    }

    companion object {
        private var shared: BackendServer? = null

        /** Binds 127.0.0.1 on [port] (0 = a free port) and serves the seed. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0) = BackendServer(port)

        /** One server per class loader; sets the system property jallania.backend to its url. */
        @JvmStatic
        @Synchronized
        fun shared(): BackendServer = shared ?: start().also {
            shared = it
            System.setProperty("jallania.backend", it.url)
        }
    }
}

fun main(args: Array<String>) {
    val server = BackendServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Replacement backend listening on ${server.url}")
}
