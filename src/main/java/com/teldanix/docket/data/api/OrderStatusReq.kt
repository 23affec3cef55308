/*
 * Wraps a single status string as a JSON object with one status key.
 */
package com.teldanix.docket.data.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderStatusReq(val status: String)
