/*
 * Moshi-generated model of the company profile. Only id and name are required; any other key
 * missing from the JSON falls back to null, and the snake_case property names match the JSON keys
 * directly.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Company(
    val id: Long, val name: String, val credit_code: String? = null,
    val province: String? = null, val city: String? = null, val district: String? = null,
    val address: String? = null, val postcode: String? = null, val tax_id: String? = null,
    val bank_name: String? = null, val bank_account: String? = null, val contact_phone: String? = null,
    val logo_url: String? = null
)
