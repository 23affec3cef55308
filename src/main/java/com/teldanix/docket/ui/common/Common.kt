/*
 * Holds shared Compose pieces for the screens: a gradient header with an optional back button and
 * action pill, bordered form cards, coloured tags, section titles, loading and empty placeholders,
 * label–value rows and money text. Colours come from the theme package. MoneyText formats its
 * amount through formatAmount. OrderStatusTag maps a status string to a label and a Tag colour
 * kind. None of the composables hold state; callers supply every value and callback.
 */
package com.teldanix.docket.ui.common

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldanix.docket.ui.theme.*

/** 顶栏返回箭头。 */
val backArrowIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = Color.White,
    )
}


/**
 * Built once at file level, so every GradientHeader shares the same brush.
 */
val HeaderGradient = Brush.linearGradient(listOf(teal, tealMid, tealMid2))

@Composable
fun GradientHeader(
    title: String,
    onBack: (() -> Unit)? = null,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // background comes before statusBarsPadding, so the gradient runs under the status bar while
    // the row sits below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(HeaderGradient)
            .statusBarsPadding()
            .padding(horizontal = 12.dp, vertical = 14.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // With no onBack, an 8 dp spacer keeps the title off the left edge.
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    Text("‹", color = Color.White, fontSize = 24.sp)
                }
            } else {
                Spacer(Modifier.width(8.dp))
            }
            Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 4.dp))
            // The weighted spacer pushes the action pill to the right end.
            Spacer(Modifier.weight(1f))
            // The pill appears only when both actionText and onAction are non-null; if either is
            // missing, it is hidden.
            if (actionText != null && onAction != null) {
                Surface(shape = RoundedCornerShape(20.dp),
                    color = Color.White.copy(alpha = 0.18f),
                    border = androidx.compose.foundation.BorderStroke(1.dp, Color.White.copy(alpha = 0.3f)),
                    modifier = Modifier.padding(end = 4.dp)) {
                    TextButton(onClick = onAction,
                        colors = ButtonDefaults.textButtonColors(contentColor = Color.White)) {
                        Text(actionText, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

@Composable
fun FormCard(title: String? = null, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        color = surfaceCard,
        shadowElevation = 0.dp,
        border = androidx.compose.foundation.BorderStroke(1.dp, border),
    ) {
        Column(Modifier.padding(14.dp)) {
            // With a null title, content starts at the top with no 10 dp gap.
            if (title != null) {
                Text(title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(10.dp))
            }
            content()
        }
    }
}

@Composable
fun Tag(text: String, kind: String = "blue") {
    // Any kind other than green, amber or red falls back to blue, e.g. "purple" → blue.
    val (bg, fg) = when (kind) {
        "green" -> tagGreenBg to tagGreenFg
        "amber" -> tagAmberBg to tagAmberFg
        "red" -> tagRedBg to tagRedFg
        else -> tagBlueBg to tagBlueFg
    }
    Surface(shape = RoundedCornerShape(8.dp), color = bg) {
        Text(text, color = fg, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp))
    }
}

@Composable
fun SectionTitle(text: String) {
    Text(text, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(vertical = 8.dp))
}

@Composable
fun LoadingBox(modifier: Modifier = Modifier) {
    // fillMaxSize is appended to the caller's modifier, so the spinner is centred over all the
    // space given.
    Box(modifier.fillMaxSize().background(bgPage), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = teal)
    }
}

@Composable
fun EmptyHint(text: String) {
    Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
        Text(text, color = textHint, fontSize = 13.sp)
    }
}

@Composable
fun KVRow(label: String, value: String, valueColor: Color = textPrimary) {
    // The weighted spacer pins the label to the left and the value to the right.
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = textMuted, fontSize = 12.sp)
        Spacer(Modifier.weight(1f))
        Text(value, color = valueColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
fun MoneyText(amount: String, fontSize: androidx.compose.ui.unit.TextUnit = 16.sp) {
    Text("¥ ${formatAmount(amount)}", color = tealMid, fontSize = fontSize, fontWeight = FontWeight.SemiBold)
}

/** 金额按「每 3 位加逗号、保留 2 位小数」格式化，如 119599.74 → 119,599.74 */
fun formatAmount(raw: String?): String {
    // Null or blank input gives "0.00". Text that is not a number, such as "abc", is returned
    // unchanged.
    if (raw.isNullOrBlank()) return "0.00"
    val bd = raw.toBigDecimalOrNull() ?: return raw
    // Rounds HALF_UP to two places. toPlainString avoids exponent form, e.g. 1E+3 → "1000.00".
    val plain = bd.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
    // After setScale(2) a '.' is always present, so parts[1] exists and has two digits.
    val parts = plain.split('.')
    val intPart = parts[0]
    // The sign is removed before grouping so no comma lands after it: "-1234567.5" → "7654321" →
    // "765,432,1" → "-1,234,567.50".
    val sign = if (intPart.startsWith('-')) "-" else ""
    val digits = intPart.removePrefix("-")
    val grouped = digits.reversed().chunked(3).joinToString(",").reversed()
    return "$sign$grouped.${parts[1]}"
}

@Composable
fun OrderStatusTag(status: String) {
    // Unknown statuses are shown as they are, in blue.
    val (label, kind) = when (status) {
        "draft" -> "草稿" to "blue"
        "shipped" -> "已发货" to "blue"
        "pending" -> "待确认" to "amber"
        "completed" -> "已完成" to "green"
        "void" -> "已作废" to "red"
        else -> status to "blue"
    }
    Tag(label, kind)
}
