package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

/**
 * Updates the Compose state first, then persists the same value to prefs.
 */
internal class AlertAllToggle(private val activity: MainActivity, private val alertAll: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) { alertAll.value = p1; activity.vm.prefs.alertAll = p1 }
}
