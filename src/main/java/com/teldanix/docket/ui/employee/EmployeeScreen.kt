package com.teldanix.docket.ui.employee

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.data.api.Employee
import com.teldanix.docket.data.api.EmployeeCreateReq
import com.teldanix.docket.ui.common.EmptyHint
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.LoadingBox
import com.teldanix.docket.ui.common.Tag
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.tealMid
import com.teldanix.docket.ui.theme.textHint
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

// Every fixed label of this file lives in EmployeeLabels.

/** Roles an admin can give, in the order the add dialog offers them. */
private val roles = listOf("sales", "warehouse", "admin")

internal fun roleLabel(role: String): String = when (role) {
    "admin" -> "管理员"
    "sales" -> "销售"
    "warehouse" -> "仓管"
    else -> role
}

/** 员工管理：列表；管理员可新增员工（随后显示初始密码）并启用/停用员工。 */
@Composable
fun EmployeeScreen(onBack: () -> Unit, vm: EmployeeVM = viewModel(factory = EmployeeVM.factory)) {
    val uiState = vm.state.collectAsStateWithLifecycle()
    val st = uiState.value
    var showAdd by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader("员工管理", onBack, if (st.isAdmin) "新增" else null, { showAdd = true })
        st.error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp, modifier = Modifier.padding(16.dp)) }
        when {
            st.loading && st.items.isEmpty() -> LoadingBox()
            st.items.isEmpty() -> EmptyHint("暂无员工")
            else -> LazyColumn(Modifier.padding(horizontal = 16.dp).weight(1f)) {
                items(
                    count = st.items.size,
                    key = ItemKeyAt({ (it as Employee).id }, st.items),
                    contentType = ItemContentTypeAt(NoContentType, st.items),
                ) { index -> EmployeeItemContent(st.items, vm, uiState, index) }
            }
        }
    }

    if (showAdd) {
        AddEmployeeDialog(
            onDismiss = { showAdd = false },
            onSubmit = { req, onError -> vm.create(req, onError) { pw -> showAdd = false; password = pw } },
        )
    }
    password?.let { pw -> PasswordDialog(pw) { password = null } }
}

@Composable
internal fun EmployeeRow(employee: Employee, isAdmin: Boolean, onToggleStatus: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(12.dp), color = surfaceCard, border = BorderStroke(1.dp, border),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(employee.name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.width(8.dp))
                Tag(roleLabel(employee.role), "blue")
                Spacer(Modifier.weight(1f))
                // Only status 1 is enabled; any other value shows as disabled.
                Tag(if (employee.status == 1) "启用" else "停用", if (employee.status == 1) "green" else "red")
            }
            Spacer(Modifier.height(4.dp))
            Text("手机号：${employee.phone}", color = textMuted, fontSize = 12.sp)
            Text("最近登录：${employee.last_login_at?.take(16) ?: "—"}", color = textHint, fontSize = 11.sp)
            if (isAdmin) {
                TextButton(onClick = onToggleStatus) {
                    Text(if (employee.status == 1) "停用" else "启用", color = tealMid)
                }
            }
        }
    }
}

@Composable
private fun AddEmployeeDialog(onDismiss: () -> Unit, onSubmit: (EmployeeCreateReq, (String) -> Unit) -> Unit) {
    var phone by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var role by remember { mutableStateOf(roles.first()) }
    var err by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = EmployeeLabels.addTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = phone, onValueChange = { phone = it }, singleLine = true,
                    label = EmployeeLabels.phoneLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true,
                    label = EmployeeLabels.nameLabel)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    roles.forEach { r ->
                        FilterChip(selected = role == r, onClick = { role = r }, label = { Text(roleLabel(r)) })
                    }
                }
                err?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { err = null; onSubmit(EmployeeCreateReq(phone.trim(), name.trim(), role)) { err = it } },
                enabled = phone.isNotBlank() && name.isNotBlank(),
                content = EmployeeLabels.saveLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = EmployeeLabels.cancelLabel)
        },
    )
}

@Composable
private fun PasswordDialog(password: String, onClose: () -> Unit) {
    val clipboard = LocalClipboardManager.current
    AlertDialog(
        onDismissRequest = onClose,
        title = EmployeeLabels.passwordTitle,
        text = { Text(password, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, color = tealMid) },
        confirmButton = {
            TextButton(onClick = onClose, content = EmployeeLabels.notedLabel)
        },
        dismissButton = {
            TextButton(
                onClick = { clipboard.setText(AnnotatedString(password)) },
                content = EmployeeLabels.copyLabel,
            )
        },
    )
}
