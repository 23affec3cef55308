/*
 * State of one order's detail screen, with loading, error and update flags.
 */
package com.teldanix.docket.ui.order

import com.teldanix.docket.data.api.Order

data class OrderDetailUi(
    val loading: Boolean = true,
    val order: Order? = null,
    val error: String? = null,
    val updating: Boolean = false,
)
