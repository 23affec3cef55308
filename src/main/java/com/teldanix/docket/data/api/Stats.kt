/*
 * Carries summary figures decoded by a Moshi-generated adapter; money amounts arrive as strings,
 * while counts arrive as Long.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Stats(
    val today_amount: String,
    val month_order_amount: String,
    val month_profit: String,
    val product_count: Long,
    val customer_count: Long,
    val supplier_count: Long,
)
