package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.Company
import com.teldanix.docket.data.api.CompanyCreateReq
import com.teldanix.docket.data.api.CompanyUpdateReq
import com.teldanix.docket.data.api.Stats

/**
 * Passes each call straight to one company or stats endpoint and returns the unwrapped payload,
 * keeping no state or cache of its own.
 */
class CompanyRepo(private val api: ApiService) {
    suspend fun get(): Company = api.company().unwrap()

    suspend fun stats(): Stats = api.stats().unwrap()

    suspend fun create(req: CompanyCreateReq): Company = api.createCompany(req).unwrap()

    suspend fun update(req: CompanyUpdateReq): Company = api.updateCompany(req).unwrap()
}
