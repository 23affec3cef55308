/*
 * Exposes the purchase-order endpoints as suspend calls; list, get and create unwrap the reply
 * envelope and throw ApiException on failure.
 */
package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.PagedPurchases
import com.teldanix.docket.data.api.PurchaseOrder
import com.teldanix.docket.data.api.PurchaseReq

class PurchaseRepo(private val api: ApiService) {
    suspend fun list(q: String? = null, page: Int = 1, size: Int = 20): PagedPurchases =
        api.purchases(q, page, size).unwrap()

    suspend fun get(id: Long): PurchaseOrder = api.purchase(id).unwrap()

    suspend fun create(req: PurchaseReq): PurchaseOrder = api.createPurchase(req).unwrap()

    /** 进货单的 HTML 文本。 */
    suspend fun html(id: Long): String = api.purchaseHtml(id).string()
}
