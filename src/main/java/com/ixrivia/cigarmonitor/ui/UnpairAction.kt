/*
 * Forwards a no-argument callback to the view model's unpair.
 */
package com.ixrivia.cigarmonitor.ui

internal class UnpairAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() { activity.vm.unpair() }
}
