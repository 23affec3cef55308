/*
 * Loads one purchase order by id into a state flow as soon as the view model is built, and again
 * on each reload call. The factory binds the id and the app-wide PurchaseRepo, so each detail
 * screen gets a view model for its own order.
 */
package com.teldanix.docket.ui.purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.repo.PurchaseRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PurchaseDetailVM(
    private val repo: PurchaseRepo,
    private val purchaseId: Long,
) : ViewModel() {

    private val _state = MutableStateFlow(PurchaseDetailUi())
    val state: StateFlow<PurchaseDetailUi> = _state

    init { reload() }

    fun reload() {
        viewModelScope.launch {
            // The order already shown stays visible while loading; only an earlier error is
            // cleared.
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                // On success the whole state is replaced, so no stale error or flag survives.
                _state.value = PurchaseDetailUi(loading = false, order = repo.get(purchaseId))
            } catch (e: Exception) {
                // On failure, any order shown before stays in place beside the message.
                _state.value = _state.value.copy(loading = false, error = e.message)
            }
        }
    }

    companion object {
        fun factory(id: Long): ViewModelProvider.Factory = viewModelFactory {
            initializer { PurchaseDetailVM(DocketApp.instance.purchaseRepo, id) }
        }
    }
}
