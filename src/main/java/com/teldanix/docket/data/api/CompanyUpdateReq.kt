/*
 * Request body for updating a company, with the same fields as the create request except that name
 * is optional too.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/**
 * Every field defaults to null, so a caller can build one with only the fields to change.
 */
@JsonClass(generateAdapter = true)
data class CompanyUpdateReq(
    val name: String? = null,
    val credit_code: String? = null,
    val province: String? = null,
    val city: String? = null,
    val district: String? = null,
    val address: String? = null,
    val postcode: String? = null,
    val tax_id: String? = null,
    val bank_name: String? = null,
    val bank_account: String? = null,
    val contact_phone: String? = null,
)
