/*
 * Loads the employee list together with the current user's profile into one observable state, and
 * sends create and status-toggle requests that refresh the list afterwards. Each action runs in
 * its own coroutine in the ViewModel scope, so calls can overlap and the last write to the state
 * wins. Create reports back through callbacks, while list and toggle failures go into the state's
 * error field.
 */
package com.teldanix.docket.ui.employee

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.api.Employee
import com.teldanix.docket.data.api.EmployeeCreateReq
import com.teldanix.docket.data.api.EmployeeUpdateReq
import com.teldanix.docket.data.api.MeData
import com.teldanix.docket.data.repo.EmployeeRepo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EmployeeVM(private val repo: EmployeeRepo, private val authMe: suspend () -> MeData) : ViewModel() {

    private val _state = MutableStateFlow(EmployeeUi())
    val state: StateFlow<EmployeeUi> = _state

    /**
     * Starts the first fetch at construction, so observers first see the default loading state.
     */
    init { reload() }

    fun reload() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                val me = authMe()
                val resp = repo.list()
                // Builds a new state instead of copying, which clears any earlier error; isAdmin
                // is true only when the role is exactly "admin".
                _state.value = EmployeeUi(loading = false, items = resp.items, isAdmin = me.user.role == "admin")
            } catch (e: Exception) {
                // Keeps earlier items and isAdmin; an exception without a message still shows one.
                _state.value = _state.value.copy(loading = false, error = e.message ?: "加载失败")
            }
        }
    }

    fun create(req: EmployeeCreateReq, onError: (String) -> Unit, onOk: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val resp = repo.create(req)
                // reload launches its own coroutine and returns at once, so onOk runs before the
                // refreshed list arrives.
                reload()
                onOk(resp.initial_password)
            } catch (e: Exception) {
                onError(e.message ?: "新增失败")
            }
        }
    }

    fun toggleStatus(emp: Employee) {
        viewModelScope.launch {
            try {
                // Status 1 becomes 0; any other value, including 0, becomes 1.
                repo.update(emp.id, EmployeeUpdateReq(status = if (emp.status == 1) 0 else 1))
                reload()
            } catch (e: Exception) {
                // With no fallback text here, an exception without a message sets error to null.
                _state.value = _state.value.copy(error = e.message)
            }
        }
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val app = DocketApp.instance
                // Takes dependencies from the app instance; the lambda calls me() again on every
                // reload.
                EmployeeVM(app.employeeRepo) { app.authRepo.me() }
            }
        }
    }
}
