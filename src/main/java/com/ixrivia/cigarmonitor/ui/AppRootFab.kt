/*
 * Draws the add button for the root screen. Clicking it only raises showAdd so a composable
 * watching that state can open the add flow. The button reads the shared tab and detail state but
 * never writes either.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ixrivia.cigarmonitor.data.ItemGroup

// Shown only on the inventory tab when no group detail is open.
@Composable
internal fun AppRootFab(detailGroup: ItemGroup?, tab: MutableIntState, showAdd: MutableState<Boolean>) {
    // Tab 0 is the inventory entry in AppRootNavigationBar's indices. Nothing here sets showAdd
    // back to false; whoever reacts to it must do that.
    if (tab.intValue == 0 && detailGroup == null) ExtendedFloatingActionButton(
        onClick = { showAdd.value = true }, icon = { Icon(Icons.Filled.Add, "添加") },
        text = { Text("添加") }, containerColor = C.gold, contentColor = C.bg
    )
}
