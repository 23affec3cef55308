package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/** Employee · 员工 / 用户 */
@JsonClass(generateAdapter = true)
data class Employee(
    val id: Long,
    val company_id: Long,
    val phone: String,
    val name: String,
    val role: String,
    val status: Int = 1,
    val last_login_at: String? = null,
)
