/*
 * Renders a company profile page whose business-registration, address and invoice fields appear
 * either as read-only text or as editable inputs, depending on one editing flag. All data comes
 * from CompanyVM's state flow, and every user action goes back to the view model: the header
 * action toggles edit mode, each field change sends a copy-with-one-field transform through
 * vm.set, and the save button calls vm.save. While loading, a spinner replaces the whole form.
 * ViewOrEdit is the only place that decides how a single field is shown.
 */
package com.teldanix.docket.ui.company

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.ui.common.FormCard
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

/**
 * Screen entry point; the default vm argument builds CompanyVM through its own factory, so callers
 * pass only the back callback unless they supply a view model themselves.
 */
@Composable
fun CompanyScreen(onBack: () -> Unit, vm: CompanyVM = viewModel(factory = CompanyVM.factory)) {
    // Collecting with lifecycle awareness stops collection while the screen is not at least
    // started, and every read below uses this one snapshot s.
    val s by vm.state.collectAsStateWithLifecycle()
    Column(modifier = Modifier.fillMaxSize().background(bgPage)) {
        // The header's trailing action label follows s.editing, and the same toggleEdit handler
        // serves both the edit and the cancel label.
        GradientHeader(
            "我的公司",
            onBack,
            if (s.editing) "取消" else "编辑",
            vm::toggleEdit
        )

        // While loading is true, no field rows render at all, so nothing can be edited before data
        // arrives.
        if (s.loading) {
            Box(Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = teal)
            }
        } else {
            // weight(1f) lets this scroll area take the height left under the header, so the form
            // scrolls without pushing the header off screen.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                FormCard("工商基本信息") {
                    // Each onChange passes vm.set a lambda that copies the state with only the
                    // matching field replaced; for example, typing in the name row yields
                    // st.copy(name = v) and leaves the other fields as they are.
                    ViewOrEdit("企业名称", s.name, s.editing) { v -> vm.set { st -> st.copy(name = v) } }
                    ViewOrEdit("统一社会信用代码", s.creditCode, s.editing) { v ->
                        vm.set {
                            st ->
                            st.copy(creditCode = v)
                        }
                    }
                }
                FormCard("经营地址") {
                    ViewOrEdit("省份", s.province, s.editing) { v -> vm.set { st -> st.copy(province = v) } }
                    ViewOrEdit("城市", s.city, s.editing) { v -> vm.set { st -> st.copy(city = v) } }
                    ViewOrEdit("区/县", s.district, s.editing) { v ->
                        vm.set {
                            st ->
                            st.copy(district = v)
                        }
                    }
                    ViewOrEdit("详细地址", s.address, s.editing) { v ->
                        vm.set {
                            st ->
                            st.copy(address = v)
                        }
                    }
                    ViewOrEdit("邮政编码", s.postcode, s.editing) { v ->
                        vm.set {
                            st ->
                            st.copy(postcode = v)
                        }
                    }
                }
                FormCard("发票信息（选填）") {
                    ViewOrEdit("纳税人识别号", s.taxId, s.editing) { v -> vm.set { st -> st.copy(taxId = v) } }
                    ViewOrEdit("开户银行", s.bankName, s.editing) { v -> vm.set { st -> st.copy(bankName = v) } }
                    ViewOrEdit("银行账号", s.bankAccount, s.editing) { v ->
                        vm.set {
                            st ->
                            st.copy(bankAccount = v)
                        }
                    }
                    ViewOrEdit("联系电话", s.contactPhone, s.editing) { v ->
                        vm.set {
                            st ->
                            st.copy(contactPhone = v)
                        }
                    }
                }
                // The error line renders only when s.error is non-null and sits above the save
                // button, so it shows in both view and edit modes.
                s.error?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                }
                // The save button exists only in edit mode; in view mode the form ends with the
                // bottom spacer.
                if (s.editing) {
                    Spacer(Modifier.height(12.dp))
                    // enabled = !s.saving blocks repeated taps while a save is in flight, and the
                    // label switches to the in-progress text for the same period.
                    Button(
                        onClick = vm::save,
                        enabled = !s.saving,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = teal, contentColor = Color.White)
                    ) { Text(if (s.saving) "保存中..." else "保存修改", fontWeight = FontWeight.SemiBold) }
                }
                // Bottom spacing keeps the last card or the button clear of the screen edge when
                // scrolled to the end.
                Spacer(Modifier.height(40.dp))
            }
        }
    }
}

/**
 * One labelled row: the label column has a fixed 110 dp width so values line up across rows, and
 * the value takes the remaining width through weight(1f).
 */
@Composable
private fun ViewOrEdit(label: String, value: String, editing: Boolean, onChange: (String) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.width(110.dp), color = textMuted, fontSize = 12.sp)
        // In edit mode the field is a single-line OutlinedTextField whose value comes only from
        // state, so each keystroke must round-trip through onChange before it shows.
        if (editing) {
            OutlinedTextField(
                value,
                onChange,
                Modifier.weight(1f),
                singleLine = true,
                shape = RoundedCornerShape(8.dp)
            )
        } else {
            // In view mode blank values, including whitespace-only ones, show a dash, so empty
            // optional invoice fields still render a visible placeholder.
            Text(value.ifBlank { "—" }, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 13.sp)
        }
    }
}
