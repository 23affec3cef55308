/*
 * Holds one order line decoded from JSON by a Moshi-generated adapter; property names serve
 * verbatim as the JSON keys.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/**
 * Keys absent from the JSON take these defaults, but product_name, quantity and unit_price have
 * none, so Moshi rejects input missing them.
 */
@JsonClass(generateAdapter = true)
data class OrderItem(
    val id: Long = 0,
    val order_id: Long = 0,
    val product_id: Long? = null,
    val product_name: String,
    val product_model: String? = null,
    val spec: String? = null,
    val unit: String = "台",
    val quantity: String,
    val unit_price: String,
    val subtotal: String? = null,
    val sort_order: Int = 0,
)
