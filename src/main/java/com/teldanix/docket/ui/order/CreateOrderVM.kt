/*
 * Backs an order-creation form. It loads products and customers, keeps the whole draft in one
 * state flow and turns that draft into an order request. Every edit replaces the CreateOrderUi
 * value through update, so observers of state see each change as a new value. submit checks the
 * current snapshot synchronously, then sends it in a coroutine. On success it resets the draft and
 * passes the new order id to the caller's callback.
 */
package com.teldanix.docket.ui.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.api.Customer
import com.teldanix.docket.data.api.OrderItemReq
import com.teldanix.docket.data.api.OrderReq
import com.teldanix.docket.data.repo.CustomerRepo
import com.teldanix.docket.data.repo.OrderRepo
import com.teldanix.docket.data.repo.ProductRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.math.BigDecimal

class CreateOrderVM(
    private val productRepo: ProductRepo,
    private val orderRepo:   OrderRepo,
    private val customerRepo: CustomerRepo,
) : ViewModel() {

    /**
     * The mutable flow stays private. Callers read state and change it only through this class's
     * methods.
     */
    private val _state = MutableStateFlow(CreateOrderUi())
    val state: StateFlow<CreateOrderUi> = _state

    init { refresh() }

    fun refresh() {
        // Both loads run one after the other in one coroutine, each in its own try, so a failed
        // product load still lets customers load. If both fail, the customer error message
        // replaces the product one.
        viewModelScope.launch {
            // 加载失败时保留当前列表, 并显示错误
            try {
                val products = productRepo.list(size = 200)
                _state.value = _state.value.copy(products = products.items)
            } catch (e: Exception) {
                _state.value = _state.value.copy(error = e.message ?: "加载失败")
            }
            try {
                val customers = customerRepo.list(type = "order", size = 200)
                _state.value = _state.value.copy(customers = customers.items)
            } catch (e: Exception) {
                _state.value = _state.value.copy(error = e.message ?: "加载失败")
            }
        }
    }

    /**
     * Missing contact fields become empty strings, so the draft's text fields never hold null.
     */
    fun pickCustomer(c: Customer) {
        update {
            it.copy(
                customerId      = c.id,
                customerCompany = c.name,
                customerContact = c.contact_name  ?: "",
                customerPhone   = c.contact_phone ?: "",
            )
        }
    }

    fun update(updater: (CreateOrderUi) -> CreateOrderUi) {
        _state.value = updater(_state.value)
    }

    fun addLine() = update { it.copy(lines = it.lines + LineDraft()) }
    /**
     * Keeps at least one line: with a single line the call changes nothing. Otherwise idx must be
     * in range or removeAt throws.
     */
    fun removeLine(idx: Int) = update {
        val newLines = it.lines.toMutableList().also { l -> if (l.size > 1) l.removeAt(idx) }
        it.copy(lines = newLines)
    }
    fun setLine(idx: Int, line: LineDraft) = update {
        // idx must be an existing position; the new line replaces the old one whole.
        val newLines = it.lines.toMutableList().also { l -> l[idx] = line }
        it.copy(lines = newLines)
    }

    /**
     * Sums the line subtotals, which are already rounded; lines whose numbers do not parse add
     * zero.
     */
    fun total(): java.math.BigDecimal =
        _state.value.lines.fold(java.math.BigDecimal.ZERO) { acc, l -> acc + l.subtotal() }

    fun submit(after: (Long) -> Unit) {
        val s = _state.value
        if (s.customerId == null) {
            _state.value = s.copy(error = "请先选择订购客户")
            return
        }
        // Lines with a blank name, or with a price or quantity that does not parse, are dropped
        // silently rather than reported.
        val validLines = s.lines.filter {
            it.name.isNotBlank() && it.unitPrice.toBigDecimalOrNull() != null && it.quantity.toBigDecimalOrNull() != null
        }
        if (validLines.isEmpty()) {
            _state.value = s.copy(error = "请至少添加一条有效产品明细")
            return
        }
        _state.value = s.copy(submitting = true, error = null)
        viewModelScope.launch {
            try {
                // The request is built from s, captured before submitting was set, so edits made
                // during the call are not sent. Blank optional text goes as null, a blank unit
                // falls back to LineDraft's default, and quantity and price are sent as the
                // strings that passed the check above.
                val order = orderRepo.create(OrderReq(
                    customer_id     = s.customerId,
                    customer_company = s.customerCompany.trim(),
                    customer_contact = s.customerContact.trim().takeIf { it.isNotBlank() },
                    customer_phone   = s.customerPhone.trim().takeIf   { it.isNotBlank() },
                    order_date      = s.orderDate,
                    tax_inclusive   = if (s.taxInclusive) 1 else 0,
                    note            = s.note.trim().takeIf { it.isNotBlank() },
                    items           = validLines.map { ln ->
                        com.teldanix.docket.data.api.OrderItemReq(
                            product_id   = ln.productId,
                            product_name = ln.name.trim(),
                            product_model = ln.model.trim().takeIf { it.isNotBlank() },
                            unit         = ln.unit.ifBlank { "台" },
                            quantity     = ln.quantity,
                            unit_price   = ln.unitPrice,
                        )
                    },
                ))
                // The callback runs only after a successful create, once the new id is in state. The
                // form starts a blank draft; the loaded customers and products stay.
                _state.value = CreateOrderUi(
                    products       = _state.value.products,
                    customers      = _state.value.customers,
                    createdOrderId = order.id,
                )
                after(order.id)
            } catch (e: Exception) {
                // On failure the draft is kept so the user can retry; only submitting and error
                // change.
                _state.value = _state.value.copy(submitting = false, error = e.message ?: "提交失败")
            }
        }
    }

    companion object {
        /**
         * Builds the view model from the repositories held by DocketApp.instance, for use with
         * ViewModelProvider.
         */
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                CreateOrderVM(
                    productRepo  = DocketApp.instance.productRepo,
                    orderRepo    = DocketApp.instance.orderRepo,
                    customerRepo = DocketApp.instance.customerRepo,
                )
            }
        }
    }
}
