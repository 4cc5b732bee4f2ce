// Replacement for the app's backends: sign-in (password, OTP, Google), sign-up, tokens, users,
// organisations, the version check and organisation logos.
package com.jallania.backend

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

internal fun BackendServer.accountRoutes(): List<Route> = listOf(
    route("POST", "/users/v1/user/login", Auth.NONE) { r ->
        val mobile = r.json.str("mobileNumber")
        val user = userByMobile(mobile) ?: return@route fail(404, "user not exists with mobileNumber $mobile")
        when (r.json.str("loginType")) {
            "password" -> if (user.password != null && user.password == r.json.str("password"))
                ok(mapOf("loginType" to "password", "mobileNumber" to mobile, "userType" to "existing", "token" to tokenOf(user)))
            else fail(401, "invalid mobileNumber or password")
            "jallania" -> otpSent(mobile)
            else -> fail(400, "unsupported loginType ${r.json.str("loginType")}")
        }
    },
    route("GET", "/users/v1/user/otp", Auth.NONE) { r ->
        val mobile = r.q("mobileNumber")
        when {
            !mobile.matches(Regex("\\d{10}")) -> fail(400, "invalid mobileNumber $mobile")
            r.q("otpType") == "signup" ->
                if (userByMobile(mobile) != null) fail(409, "user already exists with mobileNumber $mobile")
                else ok(JsonObject().also { makeOtp(mobile) })
            userByMobile(mobile) == null -> fail(404, "user not exists with mobileNumber $mobile")
            else -> otpSent(mobile)
        }
    },
    route("POST", "/users/v1/user/validate-otp", Auth.NONE) { r ->
        val mobile = r.json.str("mobileNumber")
        val user = userByMobile(mobile) ?: return@route fail(404, "user not exists with mobileNumber $mobile")
        if (takeOtp(mobile, r.json.str("otp"))) ok(mapOf("mobileNumber" to mobile, "userType" to "existing", "token" to tokenOf(user)))
        else fail(401, "invalid otp")
    },
    route("POST", "/users/v1/user", Auth.NONE) { r ->
        val u = r.json.obj("user") ?: JsonObject()
        val mobile = u.str("mobileNumber")
        when {
            userByMobile(mobile) != null -> fail(409, "user already exists with mobileNumber $mobile")
            u.str("name").isBlank() -> fail(400, "name is required")
            !takeOtp(mobile, r.json.str("otp")) -> fail(401, "invalid otp")
            else -> {
                val user = User(UUID.randomUUID().toString(), u.str("name"), u.str("email"), mobile,
                    onBoardingType = u.str("onBoardingType").ifEmpty { "jallania" })
                // A number that an organisation has invited joins it on sign-up.
                data.orgs.filter { mobile in it.invites }.forEach { user.orgIds += it.uuid }
                data.users += user
                ok(mapOf("mobileNumber" to mobile, "userType" to "new", "token" to tokenOf(user)))
            }
        }
    },
    route("POST", "/user/login", Auth.NONE) { r ->
        val token = r.json.obj("authToken")?.str("token") ?: ""
        if (!token.startsWith("google:")) return@route fail(401, "invalid google token")
        val user = data.users.find { it.email.equals(token.removePrefix("google:"), true) }
        json(if (user == null) mapOf("loginType" to "google", "userType" to "new")
        else mapOf("loginType" to "google", "userType" to "existing", "mobileNumber" to user.mobileNumber, "token" to tokenOf(user)))
    },
    route("GET", "/user/authorize", Auth.STATUS) { r -> ok(mapOf("mobileNumber" to r.me.mobileNumber)) },
    route("GET", "/android-version-validator", Auth.NONE) { r ->
        val version = r.q("version").toIntOrNull() ?: 0
        json(if (version >= data.versions.current) "200" else if (version >= data.versions.minSupported) "300" else "400")
    },
    route("GET", "/authorization-manager/domain-permission/v1/enabled/modules", Auth.STATUS) { r ->
        orgOf(r)?.let { ok(it.modules) } ?: fail(403, "no organisation selected")
    },
    route("POST", "/organisation/create", Auth.STATUS) { r ->
        val orgId = r.json.str("orgId").trim()
        val name = r.json.str("organisationName").trim()
        when {
            orgId.isEmpty() || name.isEmpty() -> fail(400, "orgId and organisationName are required")
            data.orgs.any { it.orgId.equals(orgId, true) } -> fail(409, "organisation already exists with orgId $orgId")
            else -> {
                val org = Org(UUID.randomUUID().toString(), orgId, name, r.json.str("type").ifEmpty { "FLEET_OWNER" }, data.newOrgModules.toMutableList())
                data.orgs += org
                r.me.orgIds += org.uuid
                json(mapOf("status" to 200, "type" to "organisation.created", "organisation.created" to orgView(org, false)))
            }
        }
    },
    route("GET", "/user/switchorg", Auth.STATUS) { r ->
        val org = data.orgs.find { it.uuid == r.q("orgId") } ?: return@route fail(404, "organisation not found")
        json(mapOf("uuid" to UUID.randomUUID().toString(), "userId" to r.me.uuid, "createdAt" to System.currentTimeMillis(),
            "isValid" to true, "token" to tokenFor(r.me.uuid, org.uuid)))
    },
    route("GET", "/users/v1/user/switch-org", Auth.STATUS) { r ->
        val org = data.orgs.find { it.uuid == r.q("orgId") } ?: return@route fail(404, "organisation not found")
        ok(mapOf("userId" to r.me.uuid, "token" to tokenFor(r.me.uuid, org.uuid)))
    },
    route("POST", "/users/v1/user/password", Auth.STATUS) { r ->
        when {
            r.json.str("mobileNumber") != r.me.mobileNumber -> fail(403, "mobileNumber does not belong to the signed-in user")
            r.json.str("password").isBlank() -> fail(400, "password is required")
            else -> {
                r.me.password = r.json.str("password")
                json(mapOf("status" to 200, "message" to "password updated"))
            }
        }
    },
    route("GET", "/organisations/v1/organisation", Auth.STATUS) { r ->
        data.orgs.find { (if (r.q("key") == "orgId") it.orgId else it.uuid) == r.q("value") }
            ?.let { ok(orgView(it, r.q("expandAll") == "true")) } ?: fail(404, "organisation not found")
    },
    route("GET", "/organisations/v1/typeahead/paging", Auth.STATUS) { r ->
        val size = r.q("size").toIntOrNull() ?: 10
        val page = r.q("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val found = data.orgs.filter { it.organisationName.contains(r.q("search"), true) || it.orgId.contains(r.q("search"), true) }
            .sortedBy { it.uuid !in r.me.orgIds }
        ok(found.drop((page - 1) * size).take(size).map { orgView(it, r.q("excludeImage") != "true") })
    },
    route("GET", "/users/v1/user", Auth.STATUS) { r ->
        data.users.find { (when (r.q("key")) { "mobileNumber" -> it.mobileNumber; "email" -> it.email; else -> it.uuid }) == r.q("value") }
            ?.let { ok(userView(it)) } ?: fail(404, "user not found")
    },
    route("PUT", "/users/v1/user", Auth.STATUS) { r ->
        if (r.json.str("uuid").let { it.isNotEmpty() && it != r.me.uuid }) return@route fail(403, "cannot update another user")
        r.json.str("name").takeIf { it.isNotBlank() }?.let { r.me.name = it }
        r.json.str("email").takeIf { it.isNotBlank() }?.let { r.me.email = it }
        r.json.str("profileThumbnailString").takeIf { it.isNotBlank() }?.let { r.me.profileThumbnailString = it }
        ok(userView(r.me))
    },
    route("POST", "/node/notify/email", Auth.STATUS) { r ->
        val mail = Mail(r.json.str("to"), r.json.str("subject"), r.json.str("content"))
        if (!mail.to.contains("@")) return@route fail(400, "invalid e-mail address ${mail.to}")
        emails += mail
        println("[backend] e-mail to ${mail.to}: ${mail.subject}")
        json(mapOf("status" to 200, "message" to "email sent"))
    },
    route("GET", "/organisations/v1/logo/([^/]+)", Auth.HTTP) { r ->
        data.orgs.find { it.uuid == r.groups[0] }?.let { Reply(200, logo(it.uuid), "image/png") } ?: fail(404, "organisation not found", 404)
    }
)

internal fun BackendServer.orgOf(r: Req) = data.orgs.find { it.uuid == r.orgUuid }

private fun BackendServer.userByMobile(mobile: String) = data.users.find { it.mobileNumber == mobile }

private fun BackendServer.tokenOf(user: User) = tokenFor(user.uuid, user.orgIds.firstOrNull())

private fun BackendServer.otpSent(mobile: String): Reply {
    makeOtp(mobile)
    return ok(mapOf("loginType" to "jallania", "mobileNumber" to mobile))
}

private fun userView(u: User) = mapOf("uuid" to u.uuid, "name" to u.name, "email" to u.email, "mobileNumber" to u.mobileNumber,
    "onBoardingType" to u.onBoardingType, "profileThumbnailString" to u.profileThumbnailString)

private fun orgView(o: Org, withLogo: Boolean) = mapOf("uuid" to o.uuid, "orgId" to o.orgId, "organisationName" to o.organisationName,
    "type" to o.type, "installedModules" to o.modules,
    "logoThumbnailString" to if (withLogo) "data:image/png;base64," + Base64.getEncoder().encodeToString(logo(o.uuid)) else null)

/** A 48x48 PNG: a square in a colour taken from the org uuid's digest, with a white centre. */
private fun logo(uuid: String): ByteArray {
    val hue = (MessageDigest.getInstance("MD5").digest(uuid.toByteArray())[0].toInt() and 0xff) / 256f
    val colour = Color.HSBtoRGB(hue, 0.65f, 0.85f)
    val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 48) for (y in 0 until 48) image.setRGB(x, y, if (x in 14..33 && y in 14..33) 0xffffff else colour)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
