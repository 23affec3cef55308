package com.teldanix.docket.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.auth.WechatAuth
import com.teldanix.docket.ui.common.FormCard
import com.teldanix.docket.ui.common.HeaderGradient
import com.teldanix.docket.ui.theme.bgPage
import com.teldanix.docket.ui.theme.teal
import com.teldanix.docket.ui.theme.tealDark
import kotlinx.coroutines.flow.first

/**
 * 手机号密码登录 + 微信登录。两种方式都只把 token 存进 TokenStore；本页看到 token 出现就调用
 * onLoggedIn，所以微信回调（WXEntryActivity）存下的 token 也走同一出口。
 */
@Composable
fun LoginScreen(
    onLoggedIn: () -> Unit,
    vm: LoginVM = viewModel(factory = LoginVM.factory),
) {
    val s by vm.state.collectAsStateWithLifecycle()
    val ctx = LocalContext.current

    LaunchedEffect(Unit) {
        DocketApp.instance.tokenStore.tokenFlow.first { !it.isNullOrBlank() }
        onLoggedIn()
    }

    Column(Modifier.fillMaxSize().background(bgPage)) {
        Column(Modifier.fillMaxWidth().background(HeaderGradient).statusBarsPadding().padding(horizontal = 22.dp, vertical = 36.dp)) {
            Text("简账开单宝", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            Text("登录后开始开单", color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp)
        }
        Column(Modifier.padding(16.dp)) {
            FormCard("账号登录") {
                OutlinedTextField(
                    value = s.phone, onValueChange = { v -> vm.set { it.copy(phone = v) } },
                    label = { Text("手机号") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = s.password, onValueChange = { v -> vm.set { it.copy(password = v) } },
                    label = { Text("密码") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
            }
            s.error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) }
            Spacer(Modifier.height(12.dp))
            Button(
                onClick = { vm.login() },
                enabled = !s.submitting && s.phone.isNotBlank() && s.password.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = teal, contentColor = Color.White),
            ) { Text(if (s.submitting) "登录中..." else "登录", fontSize = 15.sp, fontWeight = FontWeight.SemiBold) }
            Spacer(Modifier.height(10.dp))
            OutlinedButton(
                onClick = { WechatAuth.startLogin(ctx) },
                modifier = Modifier.fillMaxWidth().height(48.dp), shape = RoundedCornerShape(24.dp),
            ) { Text("微信登录", color = tealDark, fontSize = 15.sp) }
        }
    }
}
