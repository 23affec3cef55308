/*
 * A product record read from JSON, with its price kept as text rather than a number.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/**
 * Moshi uses the snake_case property names as the JSON keys.
 */
@JsonClass(generateAdapter = true)
data class Product(
    val id: Long,
    val company_id: Long,
    val name: String,
    val model: String? = null,
    val spec: String? = null,
    val unit_price: String,
    /** 1=含税 0=不含税 */
    val tax_inclusive: Int = 1,
    val unit: String = "台",
    val status: Int = 1,
)
