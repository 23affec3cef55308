/*
 * Holds the supplier list screen state as a StateFlow of SupplierUi, fetching it from the
 * repository at construction and again on each reload using the current search text. The query is
 * Compose state changed through onQuery, and changing it does not fetch by itself because only the
 * next reload reads it. create saves a supplier, then launches a reload and runs the callback.
 */
package com.teldanix.docket.ui.supplier

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.api.SupplierReq
import com.teldanix.docket.data.repo.SupplierRepo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class SupplierVM(private val repo: SupplierRepo) : ViewModel() {
    private val _state = MutableStateFlow(SupplierUi())
    val state: StateFlow<SupplierUi> = _state
    var query by mutableStateOf("")
        private set

    init { reload() }

    fun onQuery(v: String) { query = v }

    private var loading: Job? = null

    fun reload() {
        // A new load cancels the one still running, so an answer to an earlier query never lands
        // after the newer one.
        loading?.cancel()
        loading = viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                // Blank or whitespace-only search text is passed as null rather than as the text
                // itself.
                val p = repo.list(query.ifBlank { null })
                _state.value = SupplierUi(loading = false, items = p.items, total = p.total)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure the previously loaded items and total stay visible alongside the
                // message.
                _state.value = _state.value.copy(loading = false, error = e.message)
            }
        }
    }

    fun create(req: SupplierReq, after: () -> Unit) {
        viewModelScope.launch {
            try {
                repo.create(req)
                // reload only launches a coroutine, so after runs before the refreshed list
                // arrives.
                reload()
                after()
            } catch (e: Exception) {
                _state.value = _state.value.copy(error = e.message)
            }
        }
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory { initializer { SupplierVM(DocketApp.instance.supplierRepo) } }
    }
}
