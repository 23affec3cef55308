/*
 * One page of purchase orders, with total count, page number and size.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagedPurchases(
    val items: List<PurchaseOrder>,
    val total: Long,
    val page: Int,
    val size: Int,
)
