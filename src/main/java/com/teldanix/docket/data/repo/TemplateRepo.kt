package com.teldanix.docket.data.repo

import com.teldanix.docket.data.api.ApiService
import com.teldanix.docket.data.api.TemplatesData

class TemplateRepo(private val api: ApiService) {
    /**
     * A null docType lists the templates of every document type.
     */
    suspend fun list(docType: String? = null): TemplatesData = api.templates(docType).unwrap()
}
