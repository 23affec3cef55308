/*
 * Drives the form for creating a first company. The UI edits an OnboardingUi through set, and
 * submit checks the name and sends a trimmed create request through CompanyRepo. Submitting, done
 * and error flags are published on state. logout calls AuthRepo and then runs a callback.
 */
package com.teldanix.docket.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.api.CompanyCreateReq
import com.teldanix.docket.data.repo.AuthRepo
import com.teldanix.docket.data.repo.CompanyRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class OnboardingVM(
    private val companyRepo: CompanyRepo,
    private val authRepo: AuthRepo,
) : ViewModel() {
    private val _state = MutableStateFlow(OnboardingUi())
    val state: StateFlow<OnboardingUi> = _state

    /**
     * The updater receives the current snapshot and must return a whole new OnboardingUi, usually
     * built with copy.
     */
    fun set(updater: (OnboardingUi) -> OnboardingUi) {
        _state.value = updater(_state.value)
    }

    fun submit() {
        // s is captured before launch, so the request sends the fields as they were when submit
        // was called.
        val s = _state.value
        if (s.name.isBlank()) {
            _state.value = s.copy(error = "公司名称必填")
            return
        }
        _state.value = s.copy(submitting = true, error = null)
        viewModelScope.launch {
            try {
                // Optional fields are trimmed and sent as null when blank; for example, a city of
                // "  " becomes null.
                companyRepo.create(
                    CompanyCreateReq(
                        name = s.name.trim(),
                        province = s.province.trim().ifBlank { null },
                        city = s.city.trim().ifBlank { null },
                        district = s.district.trim().ifBlank { null },
                        address = s.address.trim().ifBlank { null },
                        contact_phone = s.contactPhone.trim().ifBlank { null },
                    ),
                )
                // This reads _state.value again instead of s, so edits made while the request ran
                // are kept.
                _state.value = _state.value.copy(submitting = false, done = true)
            } catch (e: Exception) {
                _state.value = _state.value.copy(submitting = false, error = e.message ?: "提交失败")
            }
        }
    }

    // 登出后回调 after。
    fun logout(after: () -> Unit) {
        viewModelScope.launch {
            authRepo.logout()
            // after runs in viewModelScope only once authRepo.logout() has returned.
            after()
        }
    }

    companion object {
        val factory: ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    OnboardingVM(DocketApp.instance.companyRepo, DocketApp.instance.authRepo)
                }
            }
    }
}
