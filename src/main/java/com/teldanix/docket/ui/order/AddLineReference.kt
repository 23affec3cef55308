package com.teldanix.docket.ui.order

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [CreateOrderVM.addLine] on the given view model. */
private class AddLineReference(vm: Any) :
    FunctionReferenceImpl(0, vm, CreateOrderVM::class.java, "addLine", "addLine()V", 0),
    () -> Any? {
    /**
     * Throws ClassCastException unless the bound receiver is a CreateOrderVM.
     */
    override fun invoke() = (receiver as CreateOrderVM).addLine()
}
