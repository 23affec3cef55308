/*
 * Moshi JSON body with three required strings: phone, name and role.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmployeeCreateReq(
    val phone: String,
    val name: String,
    val role: String,
)
