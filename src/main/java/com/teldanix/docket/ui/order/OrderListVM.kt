/*
 * Drives the order list screen. A search query and a status filter held as Compose state feed
 * repo.list, and its items and total are published as a StateFlow of OrderListUi. Changing the
 * status reloads at once, while a new query only takes effect on the next reload.
 */
package com.teldanix.docket.ui.order

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.repo.OrderRepo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class OrderListVM(
    private val repo: OrderRepo,
) : ViewModel() {

    private val _state = MutableStateFlow(OrderListUi())
    val state: StateFlow<OrderListUi> = _state

    /**
     * The setters are private, so the screen changes these only through onQuery and changeStatus.
     */
    var query by mutableStateOf("")
        private set
    var status by mutableStateOf("all")
        private set

    init { reload() }

    fun onQuery(v: String) { query = v }
    fun changeStatus(s: String) {
        status = s
        reload()
    }

    /**
     * The load still running, kept only so the next reload can cancel it.
     */
    private var loading: Job? = null

    fun reload() {
        // A new load cancels the one still running, so a stale answer (an earlier status or query)
        // never lands after the newer one.
        loading?.cancel()
        loading = viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                // A blank query and the "all" status both become null, meaning no filter. For
                // example, status "all" with query "  " calls list(null, null).
                val res = repo.list(query.ifBlank { null }, if (status == "all") null else status)
                _state.value = OrderListUi(loading = false, items = res.items, total = res.total)
            } catch (e: CancellationException) {
                // Rethrown so a cancelled load ends without writing its message as an error.
                throw e
            } catch (e: Exception) {
                // Items and total from the last successful load stay shown.
                _state.value = _state.value.copy(loading = false, error = e.message)
            }
        }
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { OrderListVM(DocketApp.instance.orderRepo) }
        }
    }
}
