package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

// ===== 进货单（对应 API purchase_order 字段，金额/数量为字符串）=====
@JsonClass(generateAdapter = true)
data class PurchaseOrder(
    val id: Long,
    val company_id: Long,
    val purchase_no: String,
    val supplier_id: Long,
    val supplier_name: String,
    val purchase_date: String,
    val tax_inclusive: Int,         // 0=不含税 1=含税
    val total_amount: String,
    val note: String? = null,
    val created_by_user_id: Long,
    val created_at: String? = null,
    val items: List<PurchaseOrderItem>? = null
)
