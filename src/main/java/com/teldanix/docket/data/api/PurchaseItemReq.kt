/*
 * One purchase line for JSON; product_id may be null, while product_name, quantity and unit_price
 * must be given.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PurchaseItemReq(
    val product_id: Long? = null,
    val product_name: String,
    val product_model: String? = null,
    val unit: String = "台",
    val quantity: String,
    val unit_price: String,
)
