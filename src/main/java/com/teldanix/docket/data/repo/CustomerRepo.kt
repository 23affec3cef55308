package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.Customer
import com.teldanix.docket.data.api.CustomerReq
import com.teldanix.docket.data.api.PagedCustomers

class CustomerRepo(private val api: ApiService) {
    /**
     * Paging starts at page 1. A null type or q is passed straight to api.customers and is not
     * replaced here.
     */
    suspend fun list(type: String? = null, q: String? = null, page: Int = 1, size: Int = 50): PagedCustomers = unwrap(api.customers(type, q, page, size))
    suspend fun create(req: CustomerReq): Customer = unwrap(api.createCustomer(req))
    suspend fun update(id: Long, req: CustomerReq) = check(api.updateCustomer(id, req))
    suspend fun delete(id: Long) = check(api.deleteCustomer(id))
}
