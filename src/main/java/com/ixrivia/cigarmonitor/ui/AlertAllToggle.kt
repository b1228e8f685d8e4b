/*
 * Boolean callback that sets the UI state first, then writes the same value to the alertAll
 * preference.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class AlertAllToggle(private val activity: MainActivity, private val alertAll: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) { alertAll.value = enabled; activity.vm.prefs.alertAll = enabled }
}
