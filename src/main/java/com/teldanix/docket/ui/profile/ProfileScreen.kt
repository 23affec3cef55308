/*
 * Shows the signed-in user's account details, a fixed about card and a logout button, all read
 * from the state flow of HomeVM. Pressing the button only raises a local confirm flag. While the
 * flag is set, an AlertDialog is shown. Cancelling or dismissing only clears the flag. Confirming
 * clears it and hands onLoggedOut to vm.logout, so the view model decides when that callback runs.
 * InfoRow lays out one icon, label and value row for the about card.
 */
package com.teldanix.docket.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.ui.common.FormCard
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.KVRow
import com.teldanix.docket.ui.employee.roleLabel
import com.teldanix.docket.ui.home.HomeVM
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

/**
 * 我的：当前用户与公司、版本与服务端、退出登录（先确认）。HomeVM 与工作台同属 main 这一页，
 * 所以这里拿到的是同一个实例。The labels come from ProfileLabels.
 */
@Composable
fun ProfileScreen(
    onLoggedOut: () -> Unit,
    vm: HomeVM = viewModel(factory = HomeVM.factory),
) {
    // State is collected only while the lifecycle is at least started, so the account rows redraw
    // whenever HomeVM publishes a new state.
    val s by vm.state.collectAsStateWithLifecycle()
    // The flag is remembered, not saved, so it survives recomposition but is lost if the activity
    // is recreated.
    var confirm by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        GradientHeader("我的")
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            FormCard("账号") {
                // Each row shows a dash while user or company is still null, for example before
                // the first load returns.
                KVRow("姓名", s.user?.name ?: "—")
                KVRow("手机号", s.user?.phone ?: "—")
                // roleLabel runs only when a role is present; a null user or role gives the dash.
                KVRow("角色", s.user?.role?.let(::roleLabel) ?: "—")
                // A blank company name such as "  " becomes null through ifBlank, so it also shows
                // the dash.
                KVRow("公司", s.company?.name?.ifBlank { null } ?: "—")
            }
            FormCard("关于", content = ProfileLabels.aboutRows)
            Spacer(Modifier.height(16.dp))
            // The click only opens the dialog; logging out happens solely from the dialog's
            // confirm button.
            OutlinedButton(
                onClick = { confirm = true },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                content = ProfileLabels.logoutButtonContent,
            )
        }
    }

    if (confirm) {
        // Back or an outside tap runs onDismissRequest, which, like 取消, only clears the flag. The
        // confirm button clears the flag before calling vm.logout, so the dialog closes at once
        // whatever logout then does with onLoggedOut.
        AlertDialog(
            onDismissRequest = { confirm = false },
            title = ProfileLabels.logoutTitle,
            text = ProfileLabels.logoutText,
            confirmButton = {
                TextButton(
                    onClick = { confirm = false; vm.logout(onLoggedOut) },
                    content = ProfileLabels.confirmLogoutLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirm = false }, content = ProfileLabels.cancelLabel)
            },
        )
    }
}

/** One row of the 关于 card: icon, label, and the value at the right edge. */
@Composable
internal fun InfoRow(icon: ImageVector, label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = textMuted, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(label, color = textMuted, fontSize = 12.sp)
        // This weighted spacer takes all the width left after the icon, label and value, which
        // pushes the value to the right edge.
        Spacer(Modifier.weight(1f))
        Text(value, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
