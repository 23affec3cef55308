package com.teldanix.docket.ui.employee

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.teldanix.docket.data.api.Employee

/**
 * Draws one employee row per lazy index. items must be the list the lazy list counts.
 */
@Composable
internal fun LazyItemScope.EmployeeItemContent(
    items: List<Employee>,
    vm: EmployeeVM,
    uiState: State<EmployeeUi>,
    index: Int,
) {
    // index comes from the lazy list, and indexing throws if it is outside items.
    val employee = items[index]
    // Reading the State during composition recomposes this item whenever isAdmin changes.
    val admin = uiState.value.isAdmin
    // 只在 vm 或员工变化时重建切换状态的回调
    val onToggleStatus = remember(vm, employee) { ToggleStatusAction(vm, employee) }
    EmployeeRow(employee, admin, onToggleStatus)
}
