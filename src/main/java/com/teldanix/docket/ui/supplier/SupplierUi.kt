package com.teldanix.docket.ui.supplier

import com.teldanix.docket.data.api.Supplier

// ============================================================================
// 乙方（供应商）管理
// ============================================================================

internal data class SupplierUi(
    val loading: Boolean = true,
    val items: List<Supplier> = emptyList(),
    val total: Long = 0,
    val error: String? = null,
)
