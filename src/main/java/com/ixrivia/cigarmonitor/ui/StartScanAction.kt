/*
 * Forwards a no-argument callback straight to the activity's startScan.
 */
package com.ixrivia.cigarmonitor.ui

internal class StartScanAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.startScan()
}
