/*
 * Forwards customer list, create, update and delete calls to ApiService: list and create return
 * the unwrap() result, while update and delete return check()'s.
 */
package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.Customer
import com.teldanix.docket.data.api.CustomerReq
import com.teldanix.docket.data.api.PagedCustomers

class CustomerRepo(private val api: ApiService) {
    /**
     * With no arguments this asks for page 1 with 50 rows and no type or q filter; null filters
     * are passed on unchanged.
     */
    suspend fun list(type: String? = null, q: String? = null, page: Int = 1, size: Int = 50): PagedCustomers = api.customers(type, q, page, size).unwrap()
    suspend fun create(req: CustomerReq): Customer = api.createCustomer(req).unwrap()
    suspend fun update(id: Long, req: CustomerReq) = api.updateCustomer(id, req).check()
    suspend fun delete(id: Long) = api.deleteCustomer(id).check()
}
