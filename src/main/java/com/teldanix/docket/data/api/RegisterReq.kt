/*
 * Bundles four registration strings for JSON conversion through a Moshi-generated adapter.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterReq(
    val company_name: String,
    val phone: String,
    val password: String,
    val name: String
)
