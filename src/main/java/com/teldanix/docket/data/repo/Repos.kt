/*
 * Turns an ApiResp into its data or an ApiException: a nonzero code fails first, then null data.
 */
package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiResp

internal fun <T : Any> ApiResp<T>.unwrap(): T {
    if (code != 0) throw ApiException(code, msg ?: "请求失败")
    return data ?: throw ApiException(code, "数据为空")
}

internal fun ApiResp<*>.check() {
    if (code != 0) throw ApiException(code, msg ?: "请求失败")
}
