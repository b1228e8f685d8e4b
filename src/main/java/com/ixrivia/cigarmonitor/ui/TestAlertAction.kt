/*
 * Forwards a no-argument callback to the view model's testAlert.
 */
package com.ixrivia.cigarmonitor.ui

internal class TestAlertAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() { activity.vm.testAlert() }
}
