/*
 * Moshi request body for creating a company, in which only name is required and every other field
 * defaults to null when left out.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this adapter at build time, and the property names such as credit_code are used
 * as the JSON keys exactly as written.
 */
@JsonClass(generateAdapter = true)
data class CompanyCreateReq(
    val name: String,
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
