/*
 * One immutable snapshot of the home screen; the defaults describe the first load, before any data
 * or error arrives.
 */
package com.teldanix.docket.ui.home

import com.teldanix.docket.data.api.Company
import com.teldanix.docket.data.api.Stats
import com.teldanix.docket.data.api.User

data class HomeUiState(
    val loading: Boolean = true,
    val company: Company? = null,
    val user: User? = null,
    val stats: Stats? = null,
    val error: String? = null,
)
