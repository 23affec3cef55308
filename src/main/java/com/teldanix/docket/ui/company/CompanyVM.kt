/*
 * Keeps one CompanyUi state flow that loads company info from the repo on creation, lets the form
 * be edited in place, and saves it back. Fetched or saved Company values reach the form strings
 * through fillFrom, so company and the form fields match after each load and save. Field edits
 * come in through set. Save sends a trimmed request, and the update call returns the company used
 * to refill the form. Cancelling an edit refills from the stored company.
 */
package com.teldanix.docket.ui.company

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.api.Company
import com.teldanix.docket.data.api.CompanyUpdateReq
import com.teldanix.docket.data.repo.CompanyRepo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** 单位信息 ViewModel：拉取展示 + 原地编辑保存 + 取消重置。 */
class CompanyVM(private val repo: CompanyRepo) : ViewModel() {
    private val _state = MutableStateFlow(CompanyUi())
    val state: StateFlow<CompanyUi> = _state

    /**
     * Loading starts at construction; since loading defaults to true, the first state seen is
     * already the loading state.
     */
    init { reload() }

    /** 从后端拉一次单位信息刷新展示（不改动 editing 状态）。 */
    fun reload() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            try {
                val c = repo.get()
                // fillFrom overwrites every form field with the fetched values even while editing
                // is true, so a reload during editing replaces typed input.
                _state.value = _state.value.copy(loading = false, company = c).let { fillFrom(it, c) }
            } catch (e: Exception) {
                _state.value = _state.value.copy(loading = false, error = e.message)
            }
        }
    }

    /** 进入/取消编辑：进入时保留当前表单；取消时用 company 重新填表单以丢弃未保存改动。 */
    fun toggleEdit() {
        val cur = _state.value
        val nextEdit = !cur.editing
        // When company is still null, fillFrom returns the state unchanged, so cancelling then
        // keeps the typed values.
        _state.value = if (nextEdit) cur.copy(editing = true) else fillFrom(cur.copy(editing = false), cur.company)
    }

    /** 用 updater 从当前状态算出新状态（表单字段变更）。 */
    fun set(updater: (CompanyUi) -> CompanyUi) { _state.value = updater(_state.value) }

    /** 保存：提交 trim 后的表单值；成功后用返回的 company 刷新并退出编辑。 */
    fun save() {
        val s = _state.value
        _state.value = s.copy(saving = true, error = null)
        viewModelScope.launch {
            try {
                // Other fields are sent trimmed and never null; for example "  021 " becomes
                // "021", and a blank field becomes "".
                val req = CompanyUpdateReq(
                    name = s.name.trim().takeIf { it.isNotBlank() },   // 单位名为空时传 null
                    credit_code = s.creditCode.trim(),
                    province = s.province.trim(),
                    city = s.city.trim(),
                    district = s.district.trim(),
                    address = s.address.trim(),
                    postcode = s.postcode.trim(),
                    tax_id = s.taxId.trim(),
                    bank_name = s.bankName.trim(),
                    bank_account = s.bankAccount.trim(),
                    contact_phone = s.contactPhone.trim(),
                )
                val updated = repo.update(req)
                _state.value = fillFrom(_state.value.copy(company = updated, editing = false, saving = false), updated)
            } catch (e: Exception) {
                // editing stays true on failure, so the form keeps the user's input for a retry.
                _state.value = _state.value.copy(saving = false, error = e.message ?: "保存失败")
            }
        }
    }

    /** 把 company 的各字段填进表单字段（null → 空串，方便输入框直接显示/编辑）。 */
    private fun fillFrom(ui: CompanyUi, c: Company?): CompanyUi {
        if (c == null) return ui
        return ui.copy(
            name = c.name,
            creditCode = c.credit_code.orEmpty(),
            province = c.province.orEmpty(),
            city = c.city.orEmpty(),
            district = c.district.orEmpty(),
            address = c.address.orEmpty(),
            postcode = c.postcode.orEmpty(),
            taxId = c.tax_id.orEmpty(),
            bankName = c.bank_name.orEmpty(),
            bankAccount = c.bank_account.orEmpty(),
            contactPhone = c.contact_phone.orEmpty(),
        )
    }

    // factory 取 DocketApp.instance 的 repo。
    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            // DocketApp.instance is read only when a CompanyVM is created, not when the factory is
            // built.
            initializer { CompanyVM(DocketApp.instance.companyRepo) }
        }
    }
}
