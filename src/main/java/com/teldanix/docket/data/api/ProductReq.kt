/*
 * Holds a product's fields for JSON; unlike Product it has no id, company_id or status.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProductReq(
    val name: String,
    val model: String? = null,
    val spec: String? = null,
    val unit_price: String,
    /** 不传默认 1=含税 */
    val tax_inclusive: Int = 1,
    val unit: String = "台",
)
