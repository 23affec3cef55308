/*
 * Moshi JSON body whose name, role and status all default to null.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmployeeUpdateReq(
    val name: String? = null,
    val role: String? = null,
    val status: Int? = null,
)
