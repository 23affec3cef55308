/*
 * Wraps a list of Template items together with a separate total count.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplatesData(val items: List<Template>, val total: Long)
