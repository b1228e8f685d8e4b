/*
 * Sets showManual to false; if it is already false, nothing changes.
 */
package com.ixrivia.cigarmonitor.ui

internal class AppRootDismissManual(
    private val showManual: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showManual.value = false
    }
}
