/*
 * Renders one event row of a lazy list. The instance holds the whole event list and a URL
 * callback, and each invoke call picks the event at the given index. It draws an icon tile, a
 * message line and a metadata line, then a divider. Restock events get gold styling. Rows with a
 * non-blank URL are clickable, show an open-in-new icon, and pass that URL to onOpen when clicked.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixrivia.cigarmonitor.data.Event

/**
 * 事件 Tab 列表中单条事件的内容（图标 + 描述 + 站点/时间 + 可跳转商品页）。
 */
internal class EventsItemContent(
    private val items: List<Event>,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws.
        val e = items[index]
        // Only the exact type string "restock" turns on the highlighted tile, tint, text colour
        // and semibold weight below.
        val restock = e.type == "restock"
        val withUrl = !e.url.isBlank()
        // The click lambda is remembered with onOpen and the event as keys, so recompositions with
        // the same pair reuse one lambda.
        val onClick = remember(onOpen, e) { { onOpen(e.url) } }
        // Clicking is disabled when the URL is blank, so such rows never call onOpen.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp)
                .clickable(enabled = withUrl, onClick = onClick),
            Arrangement.Start,
            Alignment.Top,
        ) {
            // 左侧图标
            Box(
                Modifier
                    .size(36.dp)
                    .background(
                        if (restock) C.gold.copy(alpha = 0.2f) else C.card,
                        RoundedCornerShape(10.dp),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = eventIcon(e.type),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (restock) C.gold else C.muted,
                )
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                // A blank message falls back to the label and name, dropping blank parts and
                // joining the rest with a full-width colon. For example, label L and name N give
                // "L：N", and a blank name gives just "L".
                val msg =
                    e.message.ifBlank {
                        listOf(eventLabel(e.type), e.name)
                            .filter { it.isNotBlank() }
                            .joinToString("：")
                    }
                Text(
                    text = msg,
                    color = if (restock) C.goldBright else C.text,
                    fontSize = 14.sp,
                    fontWeight = if (restock) FontWeight.SemiBold else FontWeight.Normal,
                )
                // Price and currency are joined by a space first, so price "12" with a blank
                // currency gives "12", and both blank drop that slot. Every blank entry is then
                // removed before joining with " · ".
                val meta =
                    listOf(eventLabel(e.type), e.site, listOf(e.price, e.currency).filter { it.isNotBlank() }.joinToString(" "), fmt(e.at)).filter { it.isNotBlank() }
                Text(meta.joinToString(" · "), color = C.muted, fontSize = 12.sp)
            }
            if (withUrl) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.OpenInNew,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = C.gold,
                )
            }
        }
        // A divider follows every row, including the last one.
        HorizontalDivider(color = C.line)
    }
}
