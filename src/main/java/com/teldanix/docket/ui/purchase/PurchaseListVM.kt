/*
 * Loads the purchase list for the current search text into a state flow. The view model loads once
 * when created and then reloads only on request. Typing goes through onQuery into query, which is
 * Compose state the screen reads directly. A later reload passes that text to the repo. Each
 * reload cancels the load it last started before launching a new one.
 */
package com.teldanix.docket.ui.purchase

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.repo.PurchaseRepo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PurchaseListVM(
    private val repo: PurchaseRepo,
) : ViewModel() {

    private val _state = MutableStateFlow(PurchaseListUi())
    val state: StateFlow<PurchaseListUi> = _state

    /**
     * This is Compose state so the search field redraws as the text changes; only this view model
     * can write it.
     */
    var query by mutableStateOf("")
        private set

    init { reload() }

    /**
     * Only stores the text; the list stays as it is until reload is called.
     */
    fun onQuery(v: String) { query = v }

    private var loading: Job? = null

    fun reload() {
        // As in OrderListVM, a new load cancels the one still running, so an answer for an older
        // query never lands after the newer one.
        loading?.cancel()
        loading = viewModelScope.launch {
            // Items already shown stay in place while the new load runs.
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                // A blank query is passed to the repo as null.
                val res = repo.list(query.ifBlank { null })
                // On success the state is rebuilt whole, taking items and total straight from the
                // repo result.
                _state.value = PurchaseListUi(loading = false, items = res.items, total = res.total)
            } catch (e: CancellationException) {
                // CancellationException is itself an Exception, so it is rethrown here first.
                // Otherwise a load cancelled by a newer reload would be caught below and shown as
                // an error.
                throw e
            } catch (e: Exception) {
                // On failure, the earlier items and total stay beside the message.
                _state.value = _state.value.copy(loading = false, error = e.message)
            }
        }
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { PurchaseListVM(DocketApp.instance.purchaseRepo) }
        }
    }
}
