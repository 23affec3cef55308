package com.teldanix.docket.ui.company

import com.teldanix.docket.data.api.Company

/** 单位信息 UI 状态：服务器数据(company) + 编辑表单字段 + 是否编辑中 都在一处。 */
data class CompanyUi(
    val loading: Boolean = true,
    val company: Company? = null,
    val editing: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,

    // 编辑表单字段（加载或保存成功后由 fillFrom 用 company 的值填入；取消编辑时重新填入以丢弃改动）
    val name: String = "",
    val creditCode: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val address: String = "",
    val postcode: String = "",
    val taxId: String = "",
    val bankName: String = "",
    val bankAccount: String = "",
    val contactPhone: String = "",
)
