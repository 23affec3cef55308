/*
 * Draws a tappable amber warning strip in one row. The row holds a warning icon, a bold title over
 * a muted description, and an action label with a chevron. Tapping anywhere in the row calls
 * onAction. Two theme colours are mixed with two fixed hex colours.
 */
package com.teldanix.docket.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teldanix.docket.ui.theme.accent
import com.teldanix.docket.ui.theme.textMuted

/**
 * In the modifier chain, the outer vertical padding is a margin outside the background and tap
 * area. clickable sits after background, and the inner padding comes after clickable, so the
 * padded area still reacts to taps.
 */
@Composable
fun EmptyBanner(
    title: String,
    desc: String,
    actionLabel: String,
    onAction: () -> Unit,
) {
    // 整行可点击，触发 onAction
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .background(Color(0xFFFFF8E1), RoundedCornerShape(10.dp))
            .clickable(onClick = onAction)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null, so screen readers skip the icon and rely on the title text.
        Icon(
            Icons.Default.WarningAmber,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = accent,
        )
        Spacer(Modifier.width(10.dp))
        // The weighted column takes the remaining width, so the action label and chevron stay at
        // the right edge while long text wraps.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = Color(0xFF6B5A2B), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(desc, color = textMuted, fontSize = 11.sp)
        }
        Text(
            actionLabel,
            color = accent,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Icon(
            Icons.Default.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = accent,
        )
    }
}
