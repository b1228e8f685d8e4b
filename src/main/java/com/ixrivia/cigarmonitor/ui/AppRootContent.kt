/*
 * Renders the scaffold body inside the given padding, using shared Compose state that the caller
 * owns and passes in. Reading a State's value inside invoke subscribes this composition to it, so
 * changes to status, pairing, connection, errors, events or toggles recompose the body. Callbacks
 * are small action objects that wrap the activity or a MutableState, so each screen can change
 * shared state without owning it.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ixrivia.cigarmonitor.data.Event
import com.ixrivia.cigarmonitor.data.ItemGroup
import com.ixrivia.cigarmonitor.data.Status
import com.ixrivia.cigarmonitor.service.PowerGuide

// Scaffold body: the detail screen when a group is selected, otherwise the current tab.
internal class AppRootContent(
    private val group: ItemGroup?,
    private val activity: MainActivity,
    private val detailKeyState: MutableState<String?>,
    private val statusState: State<Status?>,
    private val tabState: MutableIntState,
    private val pairedState: State<Boolean>,
    private val connState: State<String>,
    private val errState: State<String?>,
    private val eventsState: State<List<Event>>,
    private val svcOnState: MutableState<Boolean>,
    private val alertAllState: MutableState<Boolean>,
    private val showManualState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(pad: PaddingValues) {
      Box(modifier = Modifier.padding(pad)) {
        // group is fixed when the object is built, but tabState is read on every recomposition.
        // Switching between the detail screen and the tabs therefore needs a new AppRootContent.
        if (group != null) {
            // A null status gives an empty site list; the detail screen is still shown.
            DetailScreen(group, statusState.value?.sites.orEmpty(), OpenUrlReference(activity), RemoveWatchAction(activity))
        } else when (tabState.intValue) {
            // Tab 0. When unpaired, the second argument is true and the connection text is
            // replaced by the fixed demo-mode label. The selector is remembered with
            // detailKeyState as its key, so it is rebuilt only if that state object changes.
            0 -> HomeScreen(statusState.value, !pairedState.value, if (pairedState.value) connState.value else "演示模式", errState.value, remember(detailKeyState) { DetailKeySelector(detailKeyState) }, HomeOpenUrlReference(activity))
            1 -> EventsScreen(eventsState.value, EventsOpenUrlReference(activity))
            else -> SettingsScreen(SettingsState(pairedState.value, activity.vm.prefs.serverName, activity.vm.prefs.baseUrl, activity.vm.prefs.pairedAt, connState.value, svcOnState.value, activity.battery.value, alertAllState.value, PowerGuide.isHuawei, activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""), StartScanAction(activity), remember { ShowManualAction(showManualState) }, UnpairAction(activity), ServiceToggle(activity, svcOnState), AlertAllToggle(activity, alertAllState), TestAlertAction(activity), BatteryWhitelistAction(activity), AutoStartAction(activity), PowerSettingsAction(activity), NotificationSettingsAction(activity))
        }
      }
    }
}
