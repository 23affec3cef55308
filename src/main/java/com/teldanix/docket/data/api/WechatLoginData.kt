/*
 * Moshi codegen model of a login response; an absent need_company decodes as false.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WechatLoginData(
    val token: String,
    val expires_at: String?,
    val user: User,
    val need_company: Boolean = false,
)
