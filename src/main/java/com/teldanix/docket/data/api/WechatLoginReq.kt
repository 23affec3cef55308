/*
 * Moshi codegen request body carrying the authorization code and an optional device.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatLoginReq(
    val code: String,
    val device: String? = null,
)
