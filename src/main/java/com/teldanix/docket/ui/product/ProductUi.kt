/*
 * Immutable snapshot of the product list screen: loading flag, items and error message.
 */
package com.teldanix.docket.ui.product

import com.teldanix.docket.data.api.Product

data class ProductUi(
    val loading: Boolean = true,
    val items: List<Product> = emptyList(),
    val error: String? = null,
)
