package com.teldanix.docket.ui.purchase

import com.teldanix.docket.data.api.PurchaseOrder

/** 采购入账单详情页 UI 状态：loading / order / error。 */
data class PurchaseDetailUi(
    val loading: Boolean = true,
    val order: PurchaseOrder? = null,
    val error: String? = null,
)
