/*
 * Request body bundling customer details, an order date and its OrderItemReq lines for Moshi to
 * serialize.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/**
 * tax_inclusive is an Int flag, not a Boolean, defaulting to 1.
 */
@JsonClass(generateAdapter = true)
data class OrderReq(
    val customer_id: Long? = null,
    val customer_company: String,
    val customer_contact: String? = null,
    val customer_phone: String? = null,
    val order_date: String,
    val tax_inclusive: Int = 1,
    val note: String? = null,
    val template_id: Long? = null,
    val items: List<OrderItemReq>,
)
