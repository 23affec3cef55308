/*
 * Renders the onboarding form that collects company details and hands every edit, submit and
 * logout to OnboardingVM. The screen keeps no state of its own: it reads one state object from the
 * view model, and each field's onChange gives vm.set a function that copies that state with one
 * property replaced. The screen leaves only through callbacks. Completion is noticed through
 * state.done inside a LaunchedEffect, while logout passes onLoggedOut to the view model. The
 * private Card and LabeledField helpers frame groups of fields and pair a fixed-width label with a
 * single-line text box.
 */
package com.teldanix.docket.ui.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.ui.common.HeaderGradient
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.border
import com.teldanix.docket.ui.theme.surfaceCard
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.tealDark
import com.teldanix.docket.ui.theme.textMuted
import com.teldanix.docket.ui.theme.textPrimary

@Composable
fun OnboardingScreen(
    onDone: () -> Unit,
    onLoggedOut: () -> Unit,
    vm: OnboardingVM = viewModel(factory = OnboardingVM.factory),
) {
    // Collection pauses while the lifecycle is below STARTED, and each recomposition reads the
    // latest state through the delegate.
    val state by vm.state.collectAsStateWithLifecycle()

    // Keying on state.done restarts the effect only when the flag changes, and the inner check
    // stops onDone from firing while done is false. If done is already true on first composition,
    // onDone runs right away.
    LaunchedEffect(state.done) { if (state.done) onDone() }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        // header
        Box(
            Modifier.fillMaxWidth().background(HeaderGradient).statusBarsPadding(),
        ) {
            Column(Modifier.padding(horizontal = 22.dp, vertical = 24.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight lets the two texts take all remaining width, so the logout icon
                    // keeps its natural size at the row's end.
                    Column(Modifier.weight(1f)) {
                        Text(
                            "欢迎使用 简账开单宝",
                            color = Color.White, fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "下一步：创建您的公司。创建后您将成为该公司的管理员，可以邀请销售、仓管加入。",
                            color = Color.White.copy(alpha = 0.85f),
                            fontSize = 12.sp, lineHeight = 18.sp,
                        )
                    }
                    // The screen does not navigate here; onLoggedOut goes to vm.logout, so the
                    // view model decides when it runs.
                    IconButton(onClick = { vm.logout(onLoggedOut) }) {
                        Icon(
                            Icons.Filled.Logout, contentDescription = "退出登录",
                            tint = Color.White,
                        )
                    }
                }
            }
        }

        // weight(1f) gives the form the height left below the header. Because padding comes after
        // verticalScroll, the padding sits inside the scrolled content and scrolls with it.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        ) {
            // 公司信息
            Card(title = "公司信息（必填）") {
                // Each onChange hands vm.set a transform of the current state. For example, typing
                // "A" into an empty name yields it.copy(name = "A") and leaves the other fields as
                // they were.
                LabeledField(
                    label = "公司名称",
                    value = state.name,
                    required = true,
                    onChange = { v -> vm.set { it.copy(name = v) } },
                )
            }

            Card(title = "经营地址（选填）") {
                LabeledField(
                    label = "省份",
                    value = state.province,
                    onChange = { v -> vm.set { it.copy(province = v) } },
                )
                LabeledField(
                    label = "城市",
                    value = state.city,
                    onChange = { v -> vm.set { it.copy(city = v) } },
                )
                LabeledField(
                    label = "区/县",
                    value = state.district,
                    onChange = { v -> vm.set { it.copy(district = v) } },
                )
                LabeledField(
                    label = "详细地址",
                    value = state.address,
                    onChange = { v -> vm.set { it.copy(address = v) } },
                )
            }

            Card(title = "联系方式（选填）") {
                LabeledField(
                    label = "公司电话",
                    value = state.contactPhone,
                    onChange = { v -> vm.set { it.copy(contactPhone = v) } },
                )
            }

            // The !! is needed because state is a delegated property, so the null check above does
            // not smart-cast it.
            if (state.error != null) {
                Spacer(Modifier.height(6.dp))
                Text(
                    state.error!!,
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 12.sp,
                )
            }

            Spacer(Modifier.height(16.dp))

            // The button is disabled while a submit is in flight, which stops repeat taps, and
            // while the name is blank. A name of only spaces counts as blank. The optional address
            // and phone fields are not checked.
            Button(
                onClick = { vm.submit() },
                enabled = !state.submitting && state.name.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = teal, contentColor = Color.White,
                ),
            ) {
                // The label switches to the in-progress text for as long as state.submitting is
                // true.
                Text(
                    if (state.submitting) "创建中..." else "创建公司并开始使用",
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                )
            }

            Spacer(Modifier.height(8.dp))
            Text(
                "创建后您仍可在「我的公司」里随时补充和修改信息。",
                modifier = Modifier.fillMaxWidth(),
                color = textMuted, fontSize = 11.sp, textAlign = TextAlign.Center,
            )
            // This spacer leaves room below the hint when the form is scrolled to its end.
            Spacer(Modifier.height(40.dp))
        }
    }
}

@Composable
private fun Card(title: String, content: @Composable () -> Unit) {
    // The vertical padding lies outside the surface's border and background, so two stacked cards
    // end up 12dp apart.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        color = surfaceCard,
        border = BorderStroke(1.dp, border),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(title, color = tealDark, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            content()
        }
    }
}

@Composable
private fun LabeledField(
    label: String,
    value: String,
    required: Boolean = false,
    onChange: (String) -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        // Required labels get " *" appended and the primary colour, while optional ones use the
        // muted colour. The fixed 72dp width lines up the text boxes across rows.
        Text(
            "$label${if (required) " *" else ""}",
            modifier = Modifier.width(72.dp),
            color = if (required) textPrimary else textMuted,
            fontSize = 12.sp,
        )
        // The field is controlled: it shows only value, so typed text appears only after onChange
        // updates the state and recomposition passes the new value back.
        OutlinedTextField(
            value = value, onValueChange = onChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            shape = RoundedCornerShape(10.dp),
        )
    }
}
