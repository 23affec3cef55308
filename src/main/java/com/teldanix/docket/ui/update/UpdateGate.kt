/*
 * Shows an update dialog once a check run at first composition returns update info, and drives the
 * download and install from that dialog. Three remembered flags control what is shown. With no
 * info, or once dismissed, nothing is drawn. While downloading, both buttons are disabled and taps
 * outside the dialog do nothing. Status strings from the installer callback change these flags,
 * and a forced update never offers a way to close the dialog.
 */
package com.teldanix.docket.ui.update

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldanix.docket.data.api.NetworkModule
import com.teldanix.docket.data.update.UpdateChecker
import com.teldanix.docket.data.update.UpdateInfo
import com.teldanix.docket.data.update.UpdateInstaller
import com.teldanix.docket.ui.theme.textMuted

/**
 * 全局强制更新弹窗：
 * 启动后检查一次 → 有更新就弹窗；force=true 时弹窗不可关闭，
 * 必须点"立即升级"，下载完成自动进入系统安装界面。
 */
@Composable
fun UpdateGate() {
    val ctx = LocalContext.current
    var info by remember { mutableStateOf<UpdateInfo?>(null) }
    var dismissed by remember { mutableStateOf(false) }
    var downloading by remember { mutableStateOf(false) }

    // remember keeps one checker and one installer across recompositions; the installer gets the
    // application context rather than the composable's context.
    val checker = remember { UpdateChecker(NetworkModule.moshi()) }
    val installer = remember { UpdateInstaller(ctx.applicationContext) }

    LaunchedEffect(Unit) {
        // Runs once while this gate stays in composition; runCatching turns any exception from the
        // check into null, so a failed check simply shows no dialog.
        info = runCatching { checker.check(2) }.getOrNull()
    }

    // Returning before AlertDialog composes nothing; dismissed is never reset, so the dialog stays
    // hidden until the gate leaves composition.
    val u = info ?: return
    if (dismissed) return

    AlertDialog(
        onDismissRequest = { if (!u.force && !downloading) dismissed = true },
        title = { Text("发现新版本 v${u.version_name}") },
        text = {
            Column {
                Text("当前版本 v1.1，是否立即升级？",
                    fontSize = 12.sp, color = textMuted)
                // isNullOrBlank also lets notes be smart-cast to non-null for the Text below; null
                // or whitespace-only notes skip the whole section.
                if (!u.notes.isNullOrBlank()) {
                    Spacer(Modifier.height(10.dp))
                    Text("更新内容", fontSize = 12.sp, color = textMuted)
                    Spacer(Modifier.height(4.dp))
                    Text(u.notes, fontSize = 13.sp)
                }
                if (downloading) {
                    Spacer(Modifier.height(10.dp))
                    Text("正在后台下载，完成后会自动弹出安装界面。",
                        fontSize = 12.sp, color = textMuted)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !downloading,
                onClick = {
                    downloading = true
                    installer.downloadAndInstall(u.download_url) { status, msg ->
                        when (status) {
                            "downloading" -> Toast.makeText(ctx, "正在下载新版本…", Toast.LENGTH_SHORT).show()
                            "installing" -> dismissed = true
                            "failed" -> {
                                // Clearing the flag re-enables both buttons so the user can retry,
                                // while the dialog stays open.
                                downloading = false
                                Toast.makeText(ctx, msg ?: "升级失败", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                },
            ) { Text(if (downloading) "下载中…" else "立即升级") }
        },
        dismissButton = if (u.force) null else ({
            // Only present when force is false, matching the onDismissRequest guard.
            TextButton(enabled = !downloading, onClick = { dismissed = true }, content = UpdateGateLabels.laterLabel)
        }),
    )
}
