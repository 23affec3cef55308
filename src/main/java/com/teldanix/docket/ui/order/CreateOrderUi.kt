/*
 * Immutable state of an order-creation form: loaded products and customers, chosen customer, date,
 * tax mode, note, draft lines and submission outcome.
 */
package com.teldanix.docket.ui.order

import com.teldanix.docket.data.api.Customer
import com.teldanix.docket.data.api.Product
import java.time.LocalDate

/**
 * Default orderDate is today as yyyy-MM-dd text; lines starts with one blank LineDraft.
 */
data class CreateOrderUi(
    val products: List<Product> = emptyList(),
    val customers: List<Customer> = emptyList(),
    val customerId: Long? = null,
    val customerCompany: String = "",
    val customerContact: String = "",
    val customerPhone: String = "",
    val orderDate: String = LocalDate.now().toString(),
    val taxInclusive: Boolean = true,
    val note: String = "",
    val lines: List<LineDraft> = listOf(LineDraft()),
    val submitting: Boolean = false,
    val error: String? = null,
    val createdOrderId: Long? = null,
)
