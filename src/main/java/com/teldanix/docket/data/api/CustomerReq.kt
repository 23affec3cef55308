package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/** CustomerReq · 客户请求 body */
@JsonClass(generateAdapter = true)
data class CustomerReq(
    val type: String,
    val name: String,
    val contact_name: String? = null,
    val contact_phone: String? = null,
    val product_summary: String? = null,
    val expected_price: String? = null,
    val inquiry_status: String? = null,  // 进展状态
    val inquiry_date: String? = null,
    val note: String? = null,
)
