/*
 * Pairs the user and the company that one JSON payload returns together.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeData(
    val user: User,
    val company: Company,
)
