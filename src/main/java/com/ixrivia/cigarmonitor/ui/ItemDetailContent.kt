/*
 * Renders the detail panel for one item. A header row holds the site name and a status pill,
 * followed by an optional title. Label/value rows show price, check times, site health and the
 * reason. Two action buttons close the panel: the first passes item.url to onOpen, and the second
 * writes the item into the shared confirm state for the caller to act on.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixrivia.cigarmonitor.data.Item
import com.ixrivia.cigarmonitor.data.Site

/** 详情面板内容。 */
@Composable
fun DetailItemBody(
    item: Item, site: Site?,
    onOpen: (String) -> Unit, confirm: MutableState<Item?>
) {
    Column(Modifier.padding(14.dp), Arrangement.Top, Alignment.Start) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Falls back to siteId when siteName is blank, and weight(1f) lets the name take the
            // leftover width so the pill is pushed to the row's end.
            Text(item.siteName.ifBlank { item.siteId }, modifier = Modifier.weight(1f), color = C.text,
                fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            StatusPill(item.status, item.statusText)
        }
        if (item.title.isNotBlank()) Text(item.title, color = C.muted, fontSize = 12.sp, maxLines = 2)
        Spacer(Modifier.height(8.dp))
        // A blank price shows an em dash, so this row is always present even when the other rows
        // are skipped.
        KV("价格", priceText(item).ifBlank { "—" })
        if (item.maxPrice.isNotBlank()) KV("心理价位", item.maxPrice)
        KV("最后检查", relTime(item.lastCheck))
        // The row is skipped when nextCheck is zero or negative.
        if (item.nextCheck > 0) KV("下次检查", fmt(item.nextCheck))
        // Site rows appear only when a site was passed in, and the raw health value both backs up
        // blank healthText and picks the colour.
        if (site != null) {
            KV("站点状态", site.healthText.ifBlank { site.health }, healthColor(site.health))
            if (site.ship.isNotBlank()) KV("寄送", site.ship)
        }
        if (item.reason.isNotBlank()) KV("说明", item.reason)
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The button is disabled when the URL is blank, so onOpen is never called with a blank
            // URL.
            Button(onClick = { onOpen(item.url) }, enabled = item.url.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = C.gold, contentColor = C.bg)) {
                Text("打开链接")
            }
            Spacer(Modifier.width(8.dp))
            // The click only stores the item in confirm, and nothing else happens here.
            OutlinedButton(onClick = { confirm.value = item }, border = BorderStroke(1.dp, C.line)) {
                Text("删除", color = C.red)
            }
        }
    }
}
