package com.teldanix.docket.ui.employee

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The labels of EmployeeScreen.kt, each created once and shared. The object carries the JVM name
 * the Compose compiler gives to that file's non-capturing composable lambdas, so EmployeeScreen.kt
 * points its labels here instead of writing them again.
 */
internal object `ComposableSingletons$EmployeeScreenKt` {
    val `lambda$1739542378`: @Composable RowScope.() -> Unit = { Text("我已记下") }

    val `lambda$1554506051`: @Composable () -> Unit = { Text("员工初始密码") }

    val `lambda$1545674642`: @Composable RowScope.() -> Unit = { Text("复制") }

    val `lambda$1349521498`: @Composable RowScope.() -> Unit = { Text("保存") }

    val `lambda$256886296`: @Composable RowScope.() -> Unit = { Text("取消") }

    val `lambda$-376729613`: @Composable () -> Unit = { Text("新增员工") }

    val `lambda$2058412610`: @Composable () -> Unit = { Text("手机号") }

    val `lambda$1302680939`: @Composable () -> Unit = { Text("姓名") }
}
