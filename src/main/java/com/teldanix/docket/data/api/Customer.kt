/*
 * Customer record read from JSON and tied to a company by company_id, where id, company_id, type
 * and name must be present.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/**
 * When the JSON has no status key, the generated adapter uses the default of 1, and missing
 * optional strings become null.
 */
@JsonClass(generateAdapter = true)
data class Customer(
    val id: Long,
    val company_id: Long,
    val type: String,
    val name: String,
    val contact_name: String? = null,
    val contact_phone: String? = null,
    val product_summary: String? = null,
    val expected_price: String? = null,
    val inquiry_status: String? = null,
    val inquiry_date: String? = null,
    val note: String? = null,
    val status: Int = 1,
)
