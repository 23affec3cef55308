/*
 * Loads the template list from the repository when created and again on each reload, publishing
 * the loading flag, items and error through a StateFlow of TemplateUi.
 */
package com.teldanix.docket.ui.template

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.repo.TemplateRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class TemplateVM(private val repo: TemplateRepo) : ViewModel() {
    private val _state = MutableStateFlow(TemplateUi())
    val state: StateFlow<TemplateUi> = _state

    init { reload() }

    fun reload() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                val p = repo.list()
                // Success builds a new state, so any earlier error is cleared.
                _state.value = TemplateUi(loading = false, items = p.items)
            } catch (e: Exception) {
                // On failure the earlier items stay and error holds the exception message, which
                // can be null.
                _state.value = _state.value.copy(loading = false, error = e.message)
            }
        }
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory { initializer { TemplateVM(DocketApp.instance.templateRepo) } }
    }
}
