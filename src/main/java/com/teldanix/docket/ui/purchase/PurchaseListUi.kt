/*
 * List state for purchase orders; the defaults describe an empty list that is still loading, with
 * no error.
 */
package com.teldanix.docket.ui.purchase

import com.teldanix.docket.data.api.PurchaseOrder

data class PurchaseListUi(
    val loading: Boolean = true,
    val items: List<PurchaseOrder> = emptyList(),
    val total: Long = 0,
    val error: String? = null,
)
