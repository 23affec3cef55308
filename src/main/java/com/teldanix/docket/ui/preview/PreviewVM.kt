/*
 * Loads the HTML of one document once, when the view model is created, and exposes the result as
 * observable preview state.
 */
package com.teldanix.docket.ui.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PreviewVM(private val kind: PreviewKind, private val id: Long) : ViewModel() {
  private val _state = MutableStateFlow(PreviewUi())
  val state: StateFlow<PreviewUi> = _state

  init {
    viewModelScope.launch {
      try {
        // The kind chooses which repository renders the document with this id.
        val html = when (kind) {
          PreviewKind.ORDER -> DocketApp.instance.orderRepo.html(id)
          PreviewKind.PURCHASE -> DocketApp.instance.purchaseRepo.html(id)
        }
        // Loading stays true from construction until this or the error assignment runs.
        _state.value = PreviewUi(loading = false, html = html)
      } catch (e: Exception) {
        // A null exception message falls back to a generic failure text.
        _state.value = PreviewUi(loading = false, error = e.message ?: "加载失败")
      }
    }
  }

  companion object {
    /**
     * Needed because the constructor takes arguments that a default factory cannot supply.
     */
    fun factory(kind: PreviewKind, id: Long): ViewModelProvider.Factory =
      viewModelFactory { initializer { PreviewVM(kind, id) } }
  }
}
