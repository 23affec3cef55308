package com.teldanix.docket.ui.onboarding

// 首次创建公司的表单状态。
data class OnboardingUi(
    val name: String = "",
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val address: String = "",
    val contactPhone: String = "",
    val submitting: Boolean = false,
    val error: String? = null,
    val done: Boolean = false,
)
