package com.teldanix.docket.ui.employee

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The labels of EmployeeScreen.kt, each created once and shared.
 */
internal object EmployeeLabels {
    val notedLabel: @Composable RowScope.() -> Unit = { Text("我已记下") }

    val passwordTitle: @Composable () -> Unit = { Text("员工初始密码") }

    val copyLabel: @Composable RowScope.() -> Unit = { Text("复制") }

    val saveLabel: @Composable RowScope.() -> Unit = { Text("保存") }

    val cancelLabel: @Composable RowScope.() -> Unit = { Text("取消") }

    val addTitle: @Composable () -> Unit = { Text("新增员工") }

    val phoneLabel: @Composable () -> Unit = { Text("手机号") }

    val nameLabel: @Composable () -> Unit = { Text("姓名") }
}
