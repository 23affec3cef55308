package com.teldanix.docket.data.update

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.teldanix.docket.data.api.ApiResp
import com.teldanix.docket.data.api.NetworkModule
import com.teldanix.docket.data.repo.unwrap
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Asks the app's server for its newest release. */
class UpdateChecker(private val moshi: Moshi, private val client: OkHttpClient = OkHttpClient()) {

    /**
     * Returns the newest release only when its version code is greater than current, else null.
     * Throws when the call fails or the server answers with an error.
     */
    suspend fun check(current: Int): UpdateInfo? = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(NetworkModule.baseUrl() + "api/v1/app/version").build()
        val body = client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            resp.body?.string().orEmpty()
        }
        val type = Types.newParameterizedType(ApiResp::class.java, UpdateInfo::class.java)
        val info = moshi.adapter<ApiResp<UpdateInfo>>(type).fromJson(body)?.unwrap()
            ?: throw IOException("empty response")
        info.takeIf { it.version_code > current }
    }
}
