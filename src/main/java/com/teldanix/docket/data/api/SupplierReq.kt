/*
 * Mirrors Supplier without id, company_id or status; when omitted, optional fields default to null
 * and tax_inclusive to 1.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SupplierReq(
    val name: String,
    val contact_name: String? = null,
    val contact_phone: String? = null,
    val supply_products: String? = null,
    val payment_term: String? = null,
    val tax_inclusive: Int = 1,
    val note: String? = null,
)
