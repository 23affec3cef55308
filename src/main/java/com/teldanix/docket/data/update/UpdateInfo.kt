package com.teldanix.docket.data.update

import com.squareup.moshi.JsonClass

/**
 * The newest release the server offers; it is newer than the app when version_code is greater
 * than the app's own version code.
 */
@JsonClass(generateAdapter = true)
data class UpdateInfo(
    val version_code: Int,
    val version_name: String,
    val notes: String? = null,
    val force: Boolean = false,
    val download_url: String,
)
