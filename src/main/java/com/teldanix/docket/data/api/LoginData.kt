/*
 * Moshi-parsed JSON holding a token, a nullable expiry string and a User.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginData(
    val token: String,
    val expires_at: String?,
    val user: User
)
