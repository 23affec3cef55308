/*
 * Decodes one page of Customer results, with total, page and size alongside the items.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PagedCustomers(
    val items: List<Customer>,
    val total: Long,
    val page: Int,
    val size: Int,
)
