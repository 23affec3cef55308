/*
 * Immutable snapshot of the customer list state, starting loading and empty.
 */
package com.teldanix.docket.ui.customer

import com.teldanix.docket.data.api.Customer

data class CustomerUi(
    val loading: Boolean = true,
    val items: List<Customer> = emptyList(),
    val total: Long = 0,
    val error: String? = null,
)
