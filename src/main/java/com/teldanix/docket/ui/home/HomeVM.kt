/*
 * Loads the signed-in user's profile and the company stats for the home screen and publishes each
 * stage as a HomeUiState through a StateFlow. Every refresh, including the one started at
 * construction, first marks loading, then fetches both values in parallel. It then either replaces
 * the whole state or keeps the earlier data and adds an error.
 */
package com.teldanix.docket.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.api.MeData
import com.teldanix.docket.data.api.Stats
import com.teldanix.docket.data.repo.AuthRepo
import com.teldanix.docket.data.repo.CompanyRepo
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class HomeVM(
    private val authRepo: AuthRepo,
    private val companyRepo: CompanyRepo,
) : ViewModel() {

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Both repositories come from DocketApp.instance, which must already be set up
                // when a screen first asks for this VM.
                HomeVM(DocketApp.instance.authRepo, DocketApp.instance.companyRepo)
            }
        }
    }

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state

    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                // Load the profile and the company stats in parallel; coroutineScope makes a failed
                // call throw here instead of failing the whole viewModelScope job.
                val results = coroutineScope {
                    listOf(
                        async { authRepo.me() },
                        async { companyRepo.stats() },
                    ).awaitAll()
                }
                // awaitAll keeps the order of the list, so index 0 is the me() result and index 1
                // the stats() result; swapping the async calls would break these casts.
                val me = results[0] as MeData
                val st = results[1] as Stats
                _state.value = HomeUiState(
                    loading = false,
                    company = me.company,
                    user = me.user,
                    stats = st,
                )
            } catch (e: Exception) {
                // On failure the previous company, user and stats stay visible; a null exception
                // message falls back to the fixed text.
                _state.value = _state.value.copy(loading = false, error = e.message ?: "加载失败")
            }
        }
    }

    fun logout(after: () -> Unit) {
        viewModelScope.launch {
            authRepo.logout()
            // after runs only once logout returns normally; if logout throws, the callback is
            // skipped.
            after()
        }
    }
}
