/*
 * No-argument callback that asks the view model to toggle one fixed employee's status.
 */
package com.teldanix.docket.ui.employee

import com.teldanix.docket.data.api.Employee

internal class ToggleStatusAction(
    private val vm: EmployeeVM,
    private val employee: Employee,
) : () -> Unit {

    override fun invoke() {
        vm.toggleStatus(employee)
    }
}
