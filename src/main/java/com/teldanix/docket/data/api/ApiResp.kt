/*
 * Generic envelope Moshi decodes around each API payload: a numeric code, plus optional message
 * and data.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiResp<T>(val code: Int, val msg: String? = null, val data: T? = null)
