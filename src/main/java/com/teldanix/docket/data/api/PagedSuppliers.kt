/*
 * One page of suppliers, with total count, page number and size.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagedSuppliers(
    val items: List<Supplier>,
    val total: Long,
    val page: Int,
    val size: Int,
)
