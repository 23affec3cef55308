package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/** 登录请求 body */
@JsonClass(generateAdapter = true)
data class LoginReq(
    val phone: String,
    val password: String,
    val device: String? = null
)
