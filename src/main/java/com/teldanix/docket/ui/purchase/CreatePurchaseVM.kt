/*
 * Holds the state of a new purchase form, loads the suppliers and products to pick from, and sends
 * the finished form to the purchase repository. Each edit goes through update, which replaces the
 * whole CreatePurchaseUi value in the StateFlow, so observers see every change as a new snapshot.
 * Loading starts when the object is built. submit checks the supplier and line items first, then
 * calls the repository in viewModelScope and resets the form on success.
 */
package com.teldanix.docket.ui.purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.api.PurchaseItemReq
import com.teldanix.docket.data.api.PurchaseReq
import com.teldanix.docket.data.repo.ProductRepo
import com.teldanix.docket.data.repo.PurchaseRepo
import com.teldanix.docket.data.repo.SupplierRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.math.BigDecimal

class CreatePurchaseVM(
    private val supplierRepo: SupplierRepo,
    private val productRepo: ProductRepo,
    private val purchaseRepo: PurchaseRepo,
) : ViewModel() {

    private val _state = MutableStateFlow(CreatePurchaseUi())
    val state: StateFlow<CreatePurchaseUi> = _state

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            try {
                // Both lists are requested with size 200, one after the other; if either call
                // fails, neither list is stored and only error is set.
                val sup = supplierRepo.list(size = 200)
                val pro = productRepo.list(size = 200)
                _state.value = _state.value.copy(suppliers = sup.items, products = pro.items)
            } catch (e: Exception) { _state.value = _state.value.copy(error = e.message ?: "加载失败") }
        }
    }

    fun update(updater: (CreatePurchaseUi) -> CreatePurchaseUi) {
        // The updater receives the current snapshot, and its result replaces that snapshot whole.
        _state.value = updater(_state.value)
    }

    fun addLine() = update { it.copy(lines = it.lines + PurchaseLine()) }

    fun removeLine(idx: Int) = update {
        val next = it.lines.toMutableList()
        // With one line left nothing is removed, so the form never has zero lines.
        if (next.size > 1) next.removeAt(idx)
        it.copy(lines = next)
    }

    fun setLine(idx: Int, line: PurchaseLine) = update {
        // idx must be within lines, or the list write throws IndexOutOfBoundsException.
        val next = it.lines.toMutableList(); next[idx] = line; it.copy(lines = next)
    }

    fun total(): BigDecimal {
        val s = _state.value
        // Adds each line's subtotal to zero; subtotals of 2.50 and 3 give 5.50.
        return s.lines.fold(BigDecimal.ZERO) { acc, l -> acc + l.subtotal() }
    }

    /**
     * 提交入账单。完成后回调 after(新建的单 id)。异常信息写入 state 的 error。
     */
    fun submit(after: (Long) -> Unit) {
        val s = _state.value
        if (s.supplierId == null) { _state.value = s.copy(error = "请选择供应商"); return }
        // A line is sent only if its name is not blank and its price and quantity parse as
        // numbers. Failing lines, such as one with quantity "abc", stay in the form but are left
        // out of the request.
        val validLines = s.lines.filter {
            it.name.isNotBlank() &&
                it.unitPrice.toBigDecimalOrNull() != null &&
                it.quantity.toBigDecimalOrNull() != null
        }
        if (validLines.isEmpty()) { _state.value = s.copy(error = "请至少添加一条有效产品明细"); return }

        // Setting submitting also clears any earlier error.
        _state.value = s.copy(submitting = true, error = null)
        viewModelScope.launch {
            try {
                val order = purchaseRepo.create(
                    PurchaseReq(
                        supplier_id = s.supplierId,
                        purchase_date = s.purchaseDate,
                        tax_inclusive = if (s.taxInclusive) 1 else 0,
                        note = s.note.trim().ifBlank { null },
                        items = validLines.map {
                            PurchaseItemReq(
                                product_id = it.productId,
                                product_name = it.name.trim(),
                                product_model = it.model.trim().ifBlank { null },
                                unit = it.unit.ifBlank { "台" },
                                quantity = it.quantity,
                                unit_price = it.unitPrice,
                            )
                        },
                    ),
                )
                // The form starts a blank draft; the loaded suppliers and products stay.
                _state.value = CreatePurchaseUi(suppliers = _state.value.suppliers, products = _state.value.products)
                // after runs only on success, with the new order id, once the form is reset.
                after(order.id)
            } catch (e: Exception) {
                // Builds from the current value rather than s, so edits made while submitting
                // survive; submitting is cleared so the user can try again.
                _state.value = _state.value.copy(submitting = false, error = e.message ?: "提交失败")
            }
        }
    }

    companion object {
        /**
         * The factory takes all three repositories from DocketApp.instance.
         */
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                CreatePurchaseVM(
                    DocketApp.instance.supplierRepo,
                    DocketApp.instance.productRepo,
                    DocketApp.instance.purchaseRepo,
                )
            }
        }
    }
}
