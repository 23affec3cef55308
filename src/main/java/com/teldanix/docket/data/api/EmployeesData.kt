package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/** EmployeesData · 员工列表响应 */
@JsonClass(generateAdapter = true)
data class EmployeesData(
    val items: List<Employee>,
    val total: Long,
)
