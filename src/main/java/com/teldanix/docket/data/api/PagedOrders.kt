/*
 * One page of orders, with total count, page number and size.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagedOrders(
    val items: List<Order>,
    val total: Long,
    val page: Int,
    val size: Int,
)
