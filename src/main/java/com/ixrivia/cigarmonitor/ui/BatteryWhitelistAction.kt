/*
 * Wraps PowerGuide.openBatteryWhitelist for the held activity as a no-argument callback.
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.service.PowerGuide

internal class BatteryWhitelistAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() { PowerGuide.openBatteryWhitelist(activity) }
}
