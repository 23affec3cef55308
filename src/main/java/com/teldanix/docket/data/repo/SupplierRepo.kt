/*
 * Wraps the supplier endpoints as suspend calls that throw ApiException when the reply code is
 * nonzero.
 */
package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.PagedSuppliers
import com.teldanix.docket.data.api.Supplier
import com.teldanix.docket.data.api.SupplierReq

class SupplierRepo(private val api: ApiService) {
    suspend fun list(q: String? = null, page: Int = 1, size: Int = 50): PagedSuppliers =
        api.suppliers(q, page, size).unwrap()

    suspend fun create(req: SupplierReq): Supplier = api.createSupplier(req).unwrap()

    /**
     * Unlike create, update ignores any payload and only checks the code, so callers get no
     * updated Supplier back.
     */
    suspend fun update(id: Long, req: SupplierReq) {
        api.updateSupplier(id, req).check()
    }

    suspend fun delete(id: Long) {
        api.deleteSupplier(id).check()
    }
}
