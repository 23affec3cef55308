/*
 * Wraps a view model as a function that takes a Customer and passes it to pickCustomer.
 */
package com.teldanix.docket.ui.order

import com.teldanix.docket.data.api.Customer
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [CreateOrderVM.pickCustomer] on the given view model. */
private class PickCustomerReference(vm: Any) : FunctionReferenceImpl(
    1, vm, CreateOrderVM::class.java, "pickCustomer", "pickCustomer(Lcom/teldanix/docket/data/api/Customer;)V", 0
), (Customer) -> Any? {
    /**
     * Casts the stored receiver to CreateOrderVM, then calls it; the result is Unit.
     */
    override fun invoke(customer: Customer) {
        (receiver as CreateOrderVM).pickCustomer(customer)
    }
}
