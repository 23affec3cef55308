/*
 * Owns the product list screen state and fills it from ProductRepo. Query text lives apart as
 * Compose state and is only read when reload runs. reload cancels any earlier load, marks loading,
 * then swaps in the fetched items or records the error message. create posts a product, starts a
 * reload and calls its callback without waiting for that reload to finish.
 */
package com.teldanix.docket.ui.product

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.api.ProductReq
import com.teldanix.docket.data.repo.ProductRepo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProductVM(private val repo: ProductRepo) : ViewModel() {

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                ProductVM(DocketApp.instance.productRepo)
            }
        }
    }

    private val _state = MutableStateFlow(ProductUi())
    val state: StateFlow<ProductUi> = _state

    /**
     * Changing the query does not reload; the caller must call reload afterwards.
     */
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
            // copy keeps the previous items on screen while loading.
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                // Blank input such as "  " is sent as null, so it is not used as a filter.
                val r = repo.list(query.takeIf { it.isNotBlank() })
                // A fresh ProductUi also clears any earlier error.
                _state.value = ProductUi(loading = false, items = r.items)
            } catch (e: CancellationException) {
                // Rethrown so a load cancelled by a newer reload is not shown as an error.
                throw e
            } catch (e: Exception) {
                // Old items stay visible next to the message.
                _state.value = _state.value.copy(loading = false, error = e.message)
            }
        }
    }

    fun create(req: ProductReq, after: () -> Unit) {
        viewModelScope.launch {
            // after() runs once reload has been launched, before its result arrives.
            try { repo.create(req); reload(); after() }
            catch (e: Exception) { _state.value = _state.value.copy(error = e.message) }
        }
    }
}
