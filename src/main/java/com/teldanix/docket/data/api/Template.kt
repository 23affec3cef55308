/*
 * Holds one template record from JSON; is_default is an Int flag that defaults to 0 when absent.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Template(
    val id: Long,
    val company_id: Long,
    val name: String,
    val doc_type: String,
    val is_default: Int = 0,
)
