/*
 * Maps item status and health strings to colors and Chinese labels, formats check times and
 * prices, and draws small shared composables. StatusPill combines statusColor and statusLabel, so
 * the pill's fill, border, dot and text all use one color.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixrivia.cigarmonitor.data.Item

/**
 * Unrecognized strings fall back to muted, the same color as "out". "blocked" and "error" share
 * red.
 */
fun statusColor(s: String): Color = when (s) {
    "in" -> C.green
    "out" -> C.muted
    "blocked" -> C.red
    "unknown" -> C.amber
    "error" -> C.red
    else -> C.muted
}

/**
 * A non-blank text replaces the built-in label. Unrecognized statuses get the "pending check"
 * label.
 */
fun statusLabel(s: String, text: String = ""): String = text.ifBlank {
    when (s) {
        "in" -> "有货"
        "out" -> "缺货"
        "blocked" -> "被拦截"
        "unknown" -> "无法判断"
        "error" -> "出错"
        else -> "待检查"
    }
}

/**
 * Only "ok" and "warn" are recognized; anything else, including an empty string, shows red.
 */
fun healthColor(h: String): Color = when (h) { "ok" -> C.green; "warn" -> C.amber; else -> C.red }

/**
 * A ts of zero or less means never checked. Elapsed seconds are divided down to the largest
 * fitting unit and truncated, so 5400 s gives 1 hour ago (5400 / 3600 = 1). A ts later than now
 * yields "just now".
 */
fun relTime(ts: Long, now: Long = System.currentTimeMillis()): String {
    if (ts <= 0L) return "未检查"
    val s = (now - ts) / 1000
    return when {
        s < 0 -> "刚刚"
        s < 60 -> "${s}秒前"
        s < 3600 -> "${s / 60}分钟前"
        s < 86400 -> "${s / 3600}小时前"
        else -> "${s / 86400}天前"
    }
}

/**
 * The original price and currency come first, but only when price is not blank. The CNY estimate
 * is appended only when present and positive, as a whole number via toLong. With neither, the
 * result is an empty string.
 */
fun priceText(i: Item): String = buildString {
    if (i.price.isNotBlank()) append(i.price).append(' ').append(i.currency)
    i.priceCny?.let { if (it > 0) append("  ≈¥").append(it.toLong()) }
}

/**
 * The fill is the status color at 15% alpha and the border at 50%, with a fully opaque dot; text
 * overrides the label as in statusLabel.
 */
@Composable
fun StatusPill(status: String, text: String = "") {
    val c = statusColor(status)
    Row(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(c.copy(alpha = 0.15f))
            .border(1.dp, c.copy(alpha = 0.5f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(6.dp).clip(RoundedCornerShape(50)).background(c))
        Spacer(Modifier.width(5.dp))
        Text(statusLabel(status, text), color = c, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

@Composable
fun Dot(color: Color) {
    Box(Modifier.size(8.dp).clip(RoundedCornerShape(50)).background(color))
}

@Composable
fun SectionTitle(t: String) {
    Text(t, color = C.gold, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.sp, modifier = Modifier.padding(start = 4.dp, top = 16.dp, bottom = 8.dp))
}
