/*
 * Represents one user decoded by Moshi; avatar_url defaults to null and status to 1 when absent.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class User(
    val id: Long,
    val company_id: Long,
    val phone: String,
    val name: String,
    val role: String,
    val avatar_url: String? = null,
    val status: Int = 1,
)
