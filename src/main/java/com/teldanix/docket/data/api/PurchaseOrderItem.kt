package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

// ===== 进货明细（后端 purchase_order_item）=====
@JsonClass(generateAdapter = true)
data class PurchaseOrderItem(
    val id: Long = 0,
    val purchase_order_id: Long = 0,
    val product_id: Long? = null,
    val product_name: String,
    val product_model: String? = null,
    val unit: String = "台",
    val quantity: String,
    val unit_price: String,
    val subtotal: String? = null,
    val sort_order: Int = 0
)
