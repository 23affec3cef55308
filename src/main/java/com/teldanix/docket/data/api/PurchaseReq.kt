package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

// ===== 进货保存请求 =====
@JsonClass(generateAdapter = true)
data class PurchaseReq(
    val supplier_id: Long,
    val purchase_date: String,
    val tax_inclusive: Int = 1,             // 0=不含税 1=含税
    val note: String? = null,
    val items: List<PurchaseItemReq>
)
