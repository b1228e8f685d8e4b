/*
 * Draws the app's Compose screens: the inventory home, a product group's detail, the event list,
 * settings, and the dialogs for adding a watch and pairing by hand. HomeScreen turns the status
 * items into groups with ItemGroup.from, splits them by stock, and lays them out in one lazy list
 * through the small key, content-type and item helper classes. GroupCard is reused for both home
 * sections. Each screen keeps its own short-lived UI state (the item awaiting delete confirmation,
 * the restock filter, the dialog fields) in remember, and hands every user action up through the
 * callbacks it is given.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixrivia.cigarmonitor.data.Event
import com.ixrivia.cigarmonitor.data.Item
import com.ixrivia.cigarmonitor.data.ItemGroup
import com.ixrivia.cigarmonitor.data.Site
import com.ixrivia.cigarmonitor.data.Status
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ---------- Home ----------

/** Inventory tab: status on top, then the in-stock groups, then the rest. */
@Composable
fun HomeScreen(
    status: Status?, mock: Boolean, connText: String, error: String?,
    onGroup: (ItemGroup) -> Unit, onOpen: (String) -> Unit,
) {
    // A null status means nothing has been loaded yet. The error, if any, replaces the loading
    // text, and the early return keeps the list code below from ever seeing a null status.
    if (status == null) {
        // Paired, before the first status arrives.
        Column(Modifier.padding(16.dp)) {
            if (error != null) Banner(error, C.red) else Text("正在加载…", color = C.muted)
        }
        return
    }
    // Keyed on status, so the grouping is recomputed only when a different status arrives, not on
    // every recomposition.
    val groups = remember(status) { ItemGroup.from(status.items) }
    // partition keeps the original order inside each half. For example, groups [A in, B out, C in]
    // give inGroups [A, C] and rest [B].
    val (inGroups, rest) = groups.partition { it.inStock }
    LazyColumn(contentPadding = PaddingValues(16.dp)) {
        // The summary row is always the first entry, even when both sections are empty.
        item(key = "status") { HomeStatusItem(mock, error, status, connText)(this) }
        // A section's title and rows are added only when it has groups, so an empty section leaves
        // no heading behind.
        if (inGroups.isNotEmpty()) {
            item(key = "inTitle") { HomeSectionItem(inGroups)(this) }
            // The count, the key lookup and the content-type lookup all read from inGroups, so
            // index i always maps to inGroups[i]. Keys are "i" plus the group key, and every row
            // has a null content type.
            items(inGroups.size, HomeScreenInStockKeyAt(HomeScreenInStockKey, inGroups), HomeScreenInStockContentTypeAt(HomeScreenInStockNoContentType, inGroups)) {
                // A fresh helper is built on each call, and it draws GroupCard for inGroups[it]
                // with the same callbacks.
                HomeScreenInStockGroupItem(inGroups, onGroup, onOpen)(this, it)
            }
        }
        if (rest.isNotEmpty()) {
            item(key = "restTitle") { HomeScreenSectionTitle(rest)(this) }
            // Same layout as the in-stock section, but over rest, with "o"-prefixed keys so no key
            // repeats one from the section above.
            items(rest.size, HomeScreenRestKeyAt(HomeScreenRestKey, rest), HomeScreenRestContentTypeAt(HomeScreenRestNoContentType, rest)) {
                HomeScreenRestGroupItem(rest, onGroup, onOpen)(this, it)
            }
        }
    }
}

/** One group: a tap opens its detail; each site row opens that site's page. */
@Composable
fun GroupCard(g: ItemGroup, onGroup: (ItemGroup) -> Unit, onOpen: (String) -> Unit) {
    // A tap on the card itself calls onGroup. In-stock groups get the highlighted fill, border and
    // title colour.
    Surface(
        onClick = { onGroup(g) },
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
        shape = RoundedCornerShape(16.dp),
        color = if (g.inStock) C.cardHi else C.card,
        border = BorderStroke(1.dp, if (g.inStock) C.gold else C.line),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(g.name, color = if (g.inStock) C.goldBright else C.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // The spec line is skipped when it is blank, so specless groups show no empty row.
            if (g.spec.isNotBlank()) Text(g.spec, color = C.muted, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            // One row per site item. A tap on a row lands on the row's own clickable, which opens
            // that item's link instead of the group detail.
            g.items.forEach { i ->
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = GroupCardOpenAction(onOpen, i)).padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Falls back to siteId when the site has no display name.
                    Text(i.siteName.ifBlank { i.siteId }, Modifier.weight(1f), color = C.text, fontSize = 13.sp)
                    Text(priceText(i), color = C.muted, fontSize = 12.sp)
                    Spacer(Modifier.width(8.dp))
                    StatusPill(i.status, i.statusText)
                }
            }
        }
    }
}

/**
 * Margin comes before background and inner padding after it. The 10dp bottom gap therefore stays
 * outside the tinted box, which uses the text colour at 12% alpha, and the 12dp padding sits
 * inside it.
 */
@Composable
fun Banner(text: String, color: Color = C.gold) {
    Text(
        text, color = color, fontSize = 13.sp,
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp)
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(12.dp)).padding(12.dp),
    )
}

/**
 * Shows the connection dot (one colour for mock data, another for live), the four counts and the
 * last check time.
 */
@Composable
fun SummaryCard(status: Status, connText: String, mock: Boolean) {
    val c = status.counts
    Card {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Dot(if (mock) C.amber else C.green)
            Spacer(Modifier.width(6.dp))
            Text(connText, color = C.muted, fontSize = 12.sp)
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), Arrangement.SpaceBetween) {
            Count("监控", c.items, C.text)
            // Backticks are needed because in is a Kotlin keyword.
            Count("有货", c.`in`, C.green)
            Count("缺货", c.out, C.muted)
            // Blocked and error items are shown as one number. For example, blocked 1 and error 2
            // show 3.
            Count("异常", c.blocked + c.error, C.red)
        }
        Text("最后检查：${relTime(status.lastCheckAt)}", color = C.muted, fontSize = 12.sp)
    }
}

/**
 * Number above its label, centred in a column.
 */
@Composable
private fun Count(label: String, n: Int, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$n", color = color, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(label, color = C.muted, fontSize = 12.sp)
    }
}

/**
 * Shared card frame. Content runs in ColumnScope, so callers simply stack their children.
 */
@Composable
private fun Card(content: @Composable ColumnScope.() -> Unit) {
    Surface(
        Modifier.fillMaxWidth().padding(bottom = 10.dp), shape = RoundedCornerShape(16.dp),
        color = C.card, border = BorderStroke(1.dp, C.line),
    ) { Column(Modifier.padding(14.dp), content = content) }
}

// ---------- Detail ----------

/** One group's detail: a card per site, and a confirmation before a watch is removed. */
@Composable
fun DetailScreen(group: ItemGroup, sites: List<Site>, onOpen: (String) -> Unit, onDelete: (Item) -> Unit) {
    // Holds the item waiting for delete confirmation. Null means no dialog is shown.
    val confirm = remember { mutableStateOf<Item?>(null) }
    LazyColumn(contentPadding = PaddingValues(16.dp)) {
        item(key = "header") { DetailGroupItem(group)(this) }
        // Rows are indexed by position in group.items, and both the key and the content read the
        // same list.
        items(group.items.size, key = { DetailItemKey(group.items[it]) }) {
            DetailItemContent(it, group.items, sites, onOpen, confirm)
        }
    }
    // The dialog sits outside the LazyColumn and appears whenever confirm holds an item. Blank
    // site and item names fall back to siteId and title. Confirm and dismiss both receive confirm
    // so they can act on the pending item.
    confirm.value?.let { item ->
        AlertDialog(
            onDismissRequest = DetailDismissConfirm(confirm),
            containerColor = C.surface,
            title = { Text("删除监控？") },
            text = { Text("不再监控 ${item.siteName.ifBlank { item.siteId }} 的 ${item.name.ifBlank { item.title }}") },
            confirmButton = { TextButton(DetailDeleteConfirm(onDelete, item, confirm)) { Text("确认删除", color = C.red) } },
            dismissButton = { TextButton(DetailDismissConfirm(confirm)) { Text("取消") } },
        )
    }
}

/**
 * The fixed 80dp label width lines values up in one column across rows.
 */
@Composable
fun KV(label: String, value: String, color: Color = C.text) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, Modifier.width(80.dp), color = C.muted, fontSize = 13.sp)
        Text(value, color = color, fontSize = 13.sp)
    }
}

/**
 * Takes epoch milliseconds and formats month-day and 24-hour time in the default locale and time
 * zone. A new formatter is built per call, so no instance is shared.
 */
fun fmt(ts: Long): String = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(ts))

// ---------- Events ----------

@Composable
fun EventsScreen(events: List<Event>, onOpen: (String) -> Unit) {
    // Filter flag for this screen. It starts false, showing all events.
    val onlyRestock = remember { mutableStateOf(false) }
    // Only an exact "restock" type passes the filter; every other type is hidden.
    val shown = if (onlyRestock.value) events.filter { it.type == "restock" } else events
    LazyColumn(contentPadding = PaddingValues(16.dp)) {
        item(key = "chips") { EventsFilterChips(onlyRestock) }
        // The placeholder also shows when the filter hides every event. An items call with a count
        // of zero then adds nothing.
        if (shown.isEmpty()) item(key = "empty") { Text("暂无事件", color = C.muted, modifier = Modifier.padding(vertical = 24.dp)) }
        items(shown.size, EventsItemKey(EventsScreenKey, shown), EventsItemContentType(EventsNoContentType, shown)) {
            EventsItemContent(shown, onOpen)(this, it)
        }
    }
}

/**
 * Unknown types fall back to the generic notification icon.
 */
fun eventIcon(type: String): ImageVector = when (type) {
    "restock" -> Icons.Filled.Inventory2
    "status" -> Icons.Filled.SwapVert
    "site_error" -> Icons.Filled.Warning
    "offline" -> Icons.Filled.CloudOff
    "test" -> Icons.Filled.NotificationsActive
    "items_changed" -> Icons.Filled.EditNote
    else -> Icons.Filled.Notifications
}

/**
 * Unknown types fall back to the generic label "事件".
 */
fun eventLabel(type: String): String = when (type) {
    "restock" -> "到货"
    "status" -> "状态变化"
    "site_error" -> "站点异常"
    "offline" -> "电脑离线"
    "test" -> "测试提醒"
    "items_changed" -> "监控变更"
    else -> "事件"
}

@Composable
fun chipColors() = FilterChipDefaults.filterChipColors(
    containerColor = C.card, labelColor = C.text, selectedContainerColor = C.gold, selectedLabelColor = C.bg,
)

/** The events tab's two chip labels. */
internal object EventsChipLabels {
    // Stored once in an object, so every composition passes the same lambda instances to the
    // chips.
    val all: @Composable () -> Unit = { Text("全部") }
    val restockOnly: @Composable () -> Unit = { Text("仅到货") }
}

// ---------- Settings ----------

@Composable
fun SettingsScreen(
    s: SettingsState, onScan: () -> Unit, onManual: () -> Unit, onUnpair: () -> Unit,
    onService: (Boolean) -> Unit, onAlertAll: (Boolean) -> Unit, onTestAlert: () -> Unit,
    onBattery: () -> Unit, onAutoStart: () -> Unit, onPower: () -> Unit, onNotifications: () -> Unit,
) {
    // Padding is applied after verticalScroll, so it scrolls together with the content.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        SectionTitle("电脑配对")
        Card {
            // When paired, a missing server name falls back to "电脑" and a null address to an empty
            // string.
            if (s.paired) {
                KV("电脑", s.serverName ?: "电脑")
                KV("地址", s.baseUrl.orEmpty())
                KV("配对时间", fmt(s.pairedAt))
                KV("连接", s.connState)
            } else Text("尚未配对：在电脑端打开「手机伴侣」，扫码或输入配对码。", color = C.muted, fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // Both pairing buttons stay visible while paired, so the user can pair again. Unpair
            // is offered only when paired.
            Row {
                Button(onScan, colors = ButtonDefaults.buttonColors(containerColor = C.gold, contentColor = C.bg)) { Text("扫码配对") }
                Spacer(Modifier.width(8.dp))
                OutlinedButton(onManual, border = BorderStroke(1.dp, C.line)) { Text("手动配对") }
            }
            if (s.paired) TextButton(onUnpair) { Text("解除配对", color = C.red) }
        }
        SectionTitle("提醒")
        Card {
            SwitchRow("后台常驻连接", "保持与电脑的连接，实时接收到货提醒", s.serviceOn, onService)
            SwitchRow("异常也提醒", "站点出错或电脑离线时也响铃", s.alertAll, onAlertAll)
            OutlinedButton(onTestAlert, border = BorderStroke(1.dp, C.line)) { Text("发送测试提醒") }
        }
        SectionTitle("后台保活")
        Card {
            // The subtitle reports whether the app is on the battery optimisation allow list.
            LinkRow("电池优化白名单", if (s.batteryOk) "已加入" else "未加入：后台可能被系统停止", onBattery)
            // The auto-start and power-saving links appear only when isHuawei is set.
            if (s.isHuawei) {
                LinkRow("自启动管理", "允许开机自启与后台运行", onAutoStart)
                LinkRow("省电设置", "关闭对本 App 的省电限制", onPower)
            }
            LinkRow("通知设置", "确保到货提醒的通知已开启", onNotifications)
        }
        Text("版本 ${s.version}", color = C.muted, fontSize = 12.sp, modifier = Modifier.padding(top = 12.dp))
    }
}

@Composable
private fun SwitchRow(title: String, sub: String, on: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row handles the toggle. The Switch gets a null onCheckedChange, so it only
    // displays the state and a tap is not handled twice.
    Row(Modifier.fillMaxWidth().toggleable(on, onValueChange = onChange).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = C.text, fontSize = 15.sp)
            Text(sub, color = C.muted, fontSize = 12.sp)
        }
        Switch(on, onCheckedChange = null, colors = SwitchDefaults.colors(uncheckedThumbColor = C.muted, uncheckedBorderColor = C.muted))
    }
}

@Composable
private fun LinkRow(title: String, sub: String, onClick: () -> Unit) {
    // The entire row, title and subtitle, is one tap target.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp)) {
        Text(title, color = C.text, fontSize = 15.sp)
        Text(sub, color = C.muted, fontSize = 12.sp)
    }
}

// ---------- Dialogs ----------

/** Adds a watch: a product URL or a keyword, with optional spec and max price. */
@Composable
fun AddWatchDialog(busy: Boolean, onDismiss: () -> Unit, onSubmit: (input: String, spec: String, maxPrice: String) -> Unit) {
    // The fields live only while the dialog is composed, so a newly opened dialog starts empty.
    val input = remember { mutableStateOf("") }
    val spec = remember { mutableStateOf("") }
    val max = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = C.surface,
        title = { Text("添加监控") },
        text = {
            Column {
                OutlinedTextField(input.value, AddWatchDialogInputChange(input), label = { Text("商品链接或关键词") }, singleLine = true)
                OutlinedTextField(spec.value, AddWatchDialogSpecChange(spec), label = { Text("盒规（可选，如 盒10）") }, singleLine = true)
                OutlinedTextField(
                    max.value, AddWatchDialogMaxChange(max), label = { Text("心理价位（可选）") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            }
        },
        confirmButton = {
            TextButton(AddWatchDialogSubmit(onSubmit, input, spec, max), enabled = !busy && input.value.isNotBlank()) {
                Text(if (busy) "添加中…" else "确定")
            }
        },
        dismissButton = { TextButton(onDismiss) { Text("取消") } },
    )
}

/** Pairs by hand with the address, port and 6-digit code that the desktop shows. */
@Composable
fun ManualPairDialog(onDismiss: () -> Unit, onSubmit: (host: String, port: Int, code: String) -> Unit) {
    val host = remember { mutableStateOf("") }
    // Prefilled with 47821, the port that PairingParser assumes when a pairing link gives none.
    val port = remember { mutableStateOf("47821") }
    val code = remember { mutableStateOf("") }
    // One KeyboardOptions instance serves both the port and code fields.
    val digits = KeyboardOptions(keyboardType = KeyboardType.Number)
    // Pair is enabled only when the host is not blank and the code is exactly six characters. The
    // port is not checked here.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = C.surface,
        title = { Text("手动配对") },
        text = {
            Column {
                OutlinedTextField(host.value, ManualPairHostChanged(host), label = { Text("电脑地址") }, singleLine = true)
                OutlinedTextField(port.value, ManualPairPortFilter(port), label = { Text("端口") }, singleLine = true, keyboardOptions = digits)
                OutlinedTextField(code.value, ManualPairCodeFilter(code), label = { Text("配对码") }, singleLine = true, keyboardOptions = digits)
            }
        },
        confirmButton = {
            TextButton(ManualPairSubmit(onSubmit, host, port, code), enabled = host.value.isNotBlank() && code.value.length == 6) {
                Text("配对")
            }
        },
        dismissButton = { TextButton(onDismiss) { Text("取消") } },
    )
}
