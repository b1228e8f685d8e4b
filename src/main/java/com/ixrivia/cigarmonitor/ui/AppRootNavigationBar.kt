/*
 * Draws the three-tab bottom bar and makes the shared tab state the single source of selection.
 * Each item is selected when tab.intValue equals its index, and clicking it writes that index. Any
 * other composable reading the same MutableIntState, such as AppRootFab, follows the switch.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.ixrivia.cigarmonitor.data.ItemGroup

// Bottom tabs are hidden while a group detail is open.
@Composable
internal fun AppRootNavigationBar(detailGroup: ItemGroup?, tab: MutableIntState) {
    // While a group is open, the bar is left out of the layout rather than disabled. The tab value
    // stays as it was, so closing the detail brings back the earlier tab.
    if (detailGroup == null) NavigationBar(containerColor = C.surface) {
        // Each triple is label, icon and index. The indices 0, 1 and 2 must match checks
        // elsewhere: AppRootFab, for example, shows only when the value is 0.
        listOf(
            Triple("库存",Icons.Filled.Inventory2,0),
            Triple("事件",Icons.Filled.History,1),
            Triple("设置",Icons.Filled.Settings,2)
        ).forEach { (label,icon,idx) ->
            NavigationBarItem(
                selected = tab.intValue==idx,
                onClick = { tab.intValue = idx },
                icon = { Icon(icon, contentDescription = label) },
                label = { Text(label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = C.bg, indicatorColor = C.gold,
                    selectedTextColor = C.gold, unselectedIconColor = C.muted,
                    unselectedTextColor = C.muted
                )
            )
        }
    }
}
