/*
 * Wraps the product endpoints of ApiService as suspend calls; each reply goes through unwrap, or
 * through check for delete, so any failure reaches the caller as ApiException.
 */
package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.PagedProducts
import com.teldanix.docket.data.api.Product
import com.teldanix.docket.data.api.ProductReq

class ProductRepo(private val api: ApiService) {
    /**
     * Defaults ask for page 1 with 50 items, and a null q is passed on as is.
     */
    suspend fun list(q: String? = null, page: Int = 1, size: Int = 50): PagedProducts =
        api.products(q, page, size).unwrap()

    suspend fun create(req: ProductReq): Product = api.createProduct(req).unwrap()

    suspend fun update(id: Long, req: ProductReq): Product = api.updateProduct(id, req).unwrap()

    suspend fun delete(id: Long) {
        api.deleteProduct(id).check()
    }
}
