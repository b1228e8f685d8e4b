/*
 * Sets showAdd to false and leaves addBusy unchanged.
 */
package com.ixrivia.cigarmonitor.ui

internal class AppRootDismissAdd(
    private val showAdd: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAdd.value = false
    }
}
