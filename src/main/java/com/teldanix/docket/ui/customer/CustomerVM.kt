/*
 * Loads customers from the repository into a StateFlow of CustomerUi, and sends creates and
 * inquiry-status updates that trigger a reload afterwards. The search text and type filter are
 * Compose state. Changing the filter reloads at once, while a new query waits for the next reload
 * call.
 */
package com.teldanix.docket.ui.customer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.api.Customer
import com.teldanix.docket.data.api.CustomerReq
import com.teldanix.docket.data.repo.CustomerRepo

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CustomerVM(private val repo: CustomerRepo) : ViewModel() {

    /**
     * Writable only here; callers see the read-only state below.
     */
    private val _state = MutableStateFlow(CustomerUi())
    val state: StateFlow<CustomerUi> = _state

    var query by mutableStateOf("")
        private set
    /**
     * "all" means no type filter and is sent as null.
     */
    var typeFilter by mutableStateOf("all")
        private set

    /**
     * Starts the first load at construction, matching the loading=true default.
     */
    init { reload() }

    fun onQuery(v: String) { query = v }
    fun changeType(t: String) { typeFilter = t; reload() }

    private var loading: Job? = null

    fun reload() {
        // A new load cancels the one still running, so an answer for an earlier filter or query
        // never lands after the newer one.
        loading?.cancel()
        loading = viewModelScope.launch {
            // Keeps the old items visible while loading.
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                // Blank text and "all" both become null, e.g. query "  " with "all" calls
                // list(null, null).
                val page = repo.list(
                    if (typeFilter == "all") null else typeFilter,
                    query.ifBlank { null },
                )
                _state.value = CustomerUi(loading = false, items = page.items, total = page.total)
            } catch (e: CancellationException) {
                // Rethrown so a cancellation by a newer reload is not shown as an error.
                throw e
            } catch (e: Exception) {
                _state.value = _state.value.copy(loading = false, error = e.message)
            }
        }
    }

    fun create(req: CustomerReq, onError: (String) -> Unit, onOk: () -> Unit) {
        viewModelScope.launch {
            // onOk runs once reload has started, before the new list arrives.
            try { repo.create(req); reload(); onOk() }
            catch (e: Exception) { onError(e.message ?: "新增失败") }
        }
    }

    /**
     * Resends the customer's fields with only the inquiry status replaced.
     */
    fun updateInquiryStatus(id: Long, c: Customer, newStatus: String) {
        viewModelScope.launch {
            // The list is only refreshed on success; a failure shows its message.
            try {
                // inquiry_date is cut to its first 10 characters.
                repo.update(
                    id,
                    CustomerReq(
                        c.type,
                        c.name,
                        c.contact_name,
                        c.contact_phone,
                        c.product_summary,
                        c.expected_price,
                        newStatus,
                        c.inquiry_date?.take(10),
                        c.note,
                    ),
                )
                reload()
            } catch (e: Exception) {
                // Unlike reload, this leaves loading and items untouched.
                _state.value = _state.value.copy(error = e.message ?: "更新失败")
            }
        }
    }

    companion object {
        /**
         * Gets the repository from the app-wide DocketApp instance.
         */
        val factory = viewModelFactory {
            initializer { CustomerVM(DocketApp.instance.customerRepo) }
        }
    }
}
