/*
 * Holds one organisation record as Gson decodes it from JSON, with each property bound to its JSON
 * key through SerializedName. OrgDetailsResponse and SearchResponse carry it as their data
 * payload. Only type, orgId and organisationName are var, so only those can be reassigned after
 * decoding.
 */
package com.jallania.android.organisation.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a JSON object that lacks a key leaves that
 * property null. Properties may be renamed, but each SerializedName string must keep the exact
 * JSON spelling, such as buisnessPartnerId.
 */
data class OrgDetail(
    @SerializedName("linkedTo")
    val linkedTo: Any? = null,
    @SerializedName("logoDocumentId")
    val logoDocumentId: Any? = null,
    @SerializedName("contactInfo")
    val contactInfo: Any? = null,
    @SerializedName("logoThumbnailString")
    val logoThumbnailString: Any? = null,
    @SerializedName("addedBy")
    val addedBy: String? = null,
    @SerializedName("organisationAddress")
    val organisationAddress: Any? = null,
    @SerializedName("linkedPortals")
    val linkedPortals: Any? = null,
    @SerializedName("panNumber")
    val panNumber: Any? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("gstIN")
    val gstIN: Any? = null,
    @SerializedName("uuid")
    val uuid: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("organisationName")
    var organisationName: String? = null,
    @SerializedName("websiteURL")
    val websiteURL: Any? = null,
    @SerializedName("buisnessPartnerId")
    val buisnessPartnerId: Any? = null,
    @SerializedName("installedModules")
    val installedModules: List<String>? = null,
    @SerializedName("parentOrgUuid")
    val parentOrgUuid: Any? = null,
    @SerializedName("billingAddress")
    val billingAddress: Any? = null,
    @SerializedName("status")
    val status: Any? = null
)
