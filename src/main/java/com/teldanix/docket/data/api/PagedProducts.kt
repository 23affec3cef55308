/*
 * One page of products, with total count, page number and size.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagedProducts(
    val items: List<Product>,
    val total: Long,
    val page: Int,
    val size: Int,
)
