/*
 * Form state for a new purchase, combining picker lists, user-entered fields and submit status.
 */
package com.teldanix.docket.ui.purchase

import com.teldanix.docket.data.api.Product
import com.teldanix.docket.data.api.Supplier
import java.time.LocalDate

data class CreatePurchaseUi(
    val suppliers: List<Supplier> = emptyList(),
    val products: List<Product> = emptyList(),
    val supplierId: Long? = null,
    val supplierName: String = "",
    val purchaseDate: String = LocalDate.now().toString(),
    val taxInclusive: Boolean = true,
    val note: String = "",
    val lines: List<PurchaseLine> = listOf(PurchaseLine()),
    val submitting: Boolean = false,
    val error: String? = null,
)
