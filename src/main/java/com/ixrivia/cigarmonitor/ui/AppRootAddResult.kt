/*
 * Sets addBusy and showAdd to false, then shows the given message as a toast through the activity.
 */
package com.ixrivia.cigarmonitor.ui

internal class AppRootAddResult(
    private val activity: MainActivity,
    private val addBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val showAdd: androidx.compose.runtime.MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(msg: String) {
        addBusy.value = false; showAdd.value = false; activity.toast(msg)
    }
}
