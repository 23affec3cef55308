/*
 * Models one supplier record decoded from JSON by a Moshi-generated adapter.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/**
 * Optional text fields decode as null when absent, and tax_inclusive and status fall back to 1.
 */
@JsonClass(generateAdapter = true)
data class Supplier(
    val id: Long,
    val company_id: Long,
    val name: String,
    val contact_name: String? = null,
    val contact_phone: String? = null,
    val supply_products: String? = null,
    val payment_term: String? = null,
    val tax_inclusive: Int = 1,
    val status: Int = 1,
    val note: String? = null,
)
