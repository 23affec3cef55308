/*
 * Loads one order through the repo and publishes it as a StateFlow of OrderDetailUi, then lets the
 * screen change that order's status. Both actions launch in viewModelScope and write the same
 * state. A status change patches the held order locally instead of fetching it again.
 */
package com.teldanix.docket.ui.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.repo.OrderRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class OrderDetailVM(
    private val repo: OrderRepo,
    private val orderId: Long,
) : ViewModel() {

    private val _state = MutableStateFlow(OrderDetailUi())
    val state: StateFlow<OrderDetailUi> = _state

    init { reload() }

    fun reload() {
        viewModelScope.launch {
            // Copying keeps any order already shown, so a reload shows old data under the loading
            // flag, not a blank screen.
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                val order = repo.get(orderId)
                _state.value = OrderDetailUi(loading = false, order = order)
            } catch (e: Exception) {
                // The last loaded order stays, and only the message is set, which may be null.
                _state.value = _state.value.copy(loading = false, error = e.message)
            }
        }
    }

    fun changeStatus(status: String, onSuccess: (String) -> Unit = {}) {
        viewModelScope.launch {
            _state.value = _state.value.copy(updating = true, error = null)
            try {
                repo.updateStatus(orderId, status)
                // 更新本地
                val cur = _state.value.order
                // If no order has loaded yet, the order stays null and only updating is cleared.
                _state.value = _state.value.copy(
                    updating = false,
                    order = cur?.copy(status = status),
                )
                // Called only after the repo call and the state write have both finished.
                onSuccess(status)
            } catch (e: Exception) {
                _state.value = _state.value.copy(updating = false, error = e.message)
            }
        }
    }

    companion object {
        /**
         * Binds this order id to the app-wide repo.
         */
        fun factory(id: Long): ViewModelProvider.Factory = viewModelFactory {
            initializer { OrderDetailVM(DocketApp.instance.orderRepo, id) }
        }
    }
}
