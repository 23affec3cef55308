package com.teldanix.docket.ui.preview

import android.webkit.WebView
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.teldanix.docket.DocketApp
import com.teldanix.docket.data.wechat.WechatShare
import com.teldanix.docket.ui.common.EmptyHint
import com.teldanix.docket.ui.common.GradientHeader
import com.teldanix.docket.ui.common.LoadingBox
import com.teldanix.docket.ui.theme.bgPage

/** 单据预览：服务器渲染的 HTML；可截图分享到微信好友或朋友圈。 */
@Composable
fun PreviewScreen(
    kind: PreviewKind,
    id: Long,
    onBack: () -> Unit,
    vm: PreviewVM = viewModel(key = "preview-$kind-$id", factory = PreviewVM.factory(kind, id)),
) {
    val s by vm.state.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    var webView by remember { mutableStateOf<WebView?>(null) }
    var sharing by remember { mutableStateOf(false) }
    val title = if (kind == PreviewKind.ORDER) "出货单预览" else "进货单预览"

    Column(Modifier.fillMaxSize().background(bgPage)) {
        // Sharing needs the rendered page, so the action shows only once the HTML is loaded.
        GradientHeader(title, onBack, if (s.html.isNotEmpty()) "分享" else null, { sharing = true })
        when {
            s.loading -> LoadingBox()
            s.error != null -> EmptyHint(s.error ?: "加载失败")
            else -> AndroidView(
                // Whole-document drawing must be on before a WebView exists, or the capture for
                // sharing draws only the part of the page around what is visible.
                factory = { c -> WebView.enableSlowWholeDocumentDraw(); WebView(c).also { webView = it } },
                update = { it.loadDataWithBaseURL(null, s.html, "text/html", "utf-8", null) },
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
        }
    }

    if (sharing) {
        val share = { scene: WechatShare.Scene ->
            sharing = false
            // The whole page is captured only when WeChat is there to take the image.
            if (!DocketApp.instance.wxApi.isWXAppInstalled) Toast.makeText(ctx, "请先安装微信", Toast.LENGTH_SHORT).show()
            else webView?.let { WechatShare.shareImage(ctx, WechatShare.captureWebView(it), scene) }
        }
        AlertDialog(
            onDismissRequest = { sharing = false },
            title = PreviewLabels.shareLabel,
            text = {
                Column {
                    TextButton(onClick = { share(WechatShare.Scene.Session) }) { Text("微信好友") }
                    TextButton(onClick = { share(WechatShare.Scene.Timeline) }) { Text("朋友圈") }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { sharing = false }, content = PreviewLabels.cancelLabel) },
        )
    }
}
