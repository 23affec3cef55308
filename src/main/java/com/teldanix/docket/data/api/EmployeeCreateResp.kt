package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/** EmployeeCreateResp · 创建员工返回(含 initial_password) */
@JsonClass(generateAdapter = true)
data class EmployeeCreateResp(
    val user: Employee,
    val initial_password: String,
)
