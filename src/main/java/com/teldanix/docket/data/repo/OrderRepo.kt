/*
 * Forwards order calls to ApiService; html returns the response read through string() instead of
 * unwrap() or check().
 */
package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.Order
import com.teldanix.docket.data.api.OrderReq
import com.teldanix.docket.data.api.OrderStatusReq
import com.teldanix.docket.data.api.PagedOrders

class OrderRepo(private val api: ApiService) {
    /**
     * With no arguments this asks for page 1 with 20 orders and no q or status filter.
     */
    suspend fun list(q: String? = null, status: String? = null, page: Int = 1, size: Int = 20): PagedOrders =
        api.orders(q, status, page, size).unwrap()

    suspend fun get(id: Long): Order = api.order(id).unwrap()

    suspend fun create(req: OrderReq): Order = api.createOrder(req).unwrap()

    /**
     * The status string is wrapped in OrderStatusReq before it is sent.
     */
    suspend fun updateStatus(id: Long, status: String) = api.updateOrderStatus(id, OrderStatusReq(status)).check()

    /**
     * This returns the raw response text, so no unwrap() or check() step is applied to it.
     */
    suspend fun html(id: Long): String = api.orderHtml(id).string()
}
