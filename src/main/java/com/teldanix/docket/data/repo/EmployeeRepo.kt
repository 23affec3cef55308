/*
 * Forwards employee list, create and update calls to ApiService: list and create return what
 * unwrap() yields, and update returns check()'s result.
 */
package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.EmployeeCreateReq
import com.teldanix.docket.data.api.EmployeeCreateResp
import com.teldanix.docket.data.api.EmployeeUpdateReq
import com.teldanix.docket.data.api.EmployeesData

class EmployeeRepo(private val api: ApiService) {
    /**
     * Unlike the customer and order lists, this takes no paging or filter arguments.
     */
    suspend fun list(): EmployeesData = api.employees().unwrap()
    suspend fun create(req: EmployeeCreateReq): EmployeeCreateResp = api.createEmployee(req).unwrap()
    suspend fun update(id: Long, req: EmployeeUpdateReq) = api.updateEmployee(id, req).check()
}
