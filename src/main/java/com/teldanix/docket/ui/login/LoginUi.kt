package com.teldanix.docket.ui.login

/** 登录表单状态。 */
data class LoginUi(
    val phone: String = "",
    val password: String = "",
    val submitting: Boolean = false,
    val error: String? = null,
)
