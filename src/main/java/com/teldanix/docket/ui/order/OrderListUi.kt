/*
 * State of the order list screen: loading flag, orders, total, and error.
 */
package com.teldanix.docket.ui.order

import com.teldanix.docket.data.api.Order

data class OrderListUi(
    val loading: Boolean = true,
    val items: List<Order> = emptyList(),
    val total: Long = 0,
    val error: String? = null,
)
