package com.teldanix.docket.ui.template

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldanix.docket.ui.theme.textMuted

// 模板列表末尾的说明条目
internal val templateNoticeItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
    Text(
        text = "当前内测期间仅提供「标准销售单」一套预置模板。\n后续将支持上传 logo、自定义颜色、底部条款等。",
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        color = textMuted,
        fontSize = 11.sp,
        lineHeight = 18.sp,
    )
}
