/*
 * Holds one order record from the server, using the JSON snake_case names as property names so
 * Moshi maps them directly.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/**
 * Nullable fields default to null, so JSON that omits them still parses.
 */
@JsonClass(generateAdapter = true)
data class Order(
    val id: Long,
    val company_id: Long,
    val order_no: String,
    val customer_company: String,
    val customer_contact: String? = null,
    val customer_phone: String? = null,
    val order_date: String,
    val status: String,
    val tax_inclusive: Int,
    val total_amount: String,
    val note: String? = null,
    val template_id: Long? = null,
    val created_by_user_id: Long,
    val created_at: String? = null,
    val updated_at: String? = null,
    val items: List<OrderItem>? = null,
)
