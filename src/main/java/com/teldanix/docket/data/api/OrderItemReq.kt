/*
 * Carries one order line to send, the same fields as OrderItem minus id, order_id, subtotal and
 * sort_order.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderItemReq(
    val product_id: Long? = null,
    val product_name: String,
    val product_model: String? = null,
    val spec: String? = null,
    val unit: String = "台",
    val quantity: String,
    val unit_price: String,
)
