/*
 * Immutable employee-screen state; its defaults describe a first load still in progress.
 */
package com.teldanix.docket.ui.employee

import com.teldanix.docket.data.api.Employee

data class EmployeeUi(
    val loading: Boolean = true,
    val items: List<Employee> = emptyList(),
    val error: String? = null,
    val isAdmin: Boolean = false,
)
