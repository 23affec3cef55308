/*
 * Shows the crash log kept from the app's previous start in a dialog with copy and close actions.
 * The log is read into remembered state on first composition. Every way out of the dialog sets
 * that state to null. A null log makes the composable return before drawing anything, so the
 * dialog disappears on the next recomposition.
 */
package com.teldanix.docket.ui.update

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldanix.docket.DocketApp

/**
 * Shows the crash log of the previous start once: popLastCrash deletes it as it reads it. The
 * labels come from CrashGateLabels.
 */
@Composable
fun CrashGate() {
    // Because popLastCrash runs inside remember, it is called once when CrashGate enters
    // composition, not on every recomposition.
    var log by remember { mutableStateOf(DocketApp.instance.popLastCrash()) }
    val clipboard = LocalClipboardManager.current
    // With no log there is nothing to show, so the function ends here and composes nothing.
    val text = log ?: return

    // The log text scrolls inside a 320dp maximum height, so a long trace cannot push the buttons
    // off screen. The copy action puts the whole log on the clipboard, then closes the dialog like
    // the other two exits.
    AlertDialog(
        onDismissRequest = { log = null },
        title = CrashGateLabels.title,
        text = {
            Text(text, fontSize = 11.sp, modifier = Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState()))
        },
        confirmButton = {
            TextButton(
                onClick = { clipboard.setText(AnnotatedString(text)); log = null },
                content = CrashGateLabels.copyAndCloseLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = { log = null }, content = CrashGateLabels.closeLabel)
        },
    )
}
