package com.teldanix.docket.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.repo.AuthRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginVM(private val authRepo: AuthRepo) : ViewModel() {
    private val _state = MutableStateFlow(LoginUi())
    val state: StateFlow<LoginUi> = _state

    fun set(updater: (LoginUi) -> LoginUi) { _state.value = updater(_state.value) }

    /**
     * AuthRepo saves the token on success; the screen moves on when it sees the token, so success
     * only ends the submitting state here.
     */
    fun login() {
        val s = _state.value
        if (s.phone.isBlank() || s.password.isBlank() || s.submitting) return
        _state.value = s.copy(submitting = true, error = null)
        viewModelScope.launch {
            try {
                authRepo.login(s.phone.trim(), s.password)
                _state.value = _state.value.copy(submitting = false)
            } catch (e: Exception) {
                _state.value = _state.value.copy(submitting = false, error = e.message ?: "登录失败")
            }
        }
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { LoginVM(DocketApp.instance.authRepo) }
        }
    }
}
