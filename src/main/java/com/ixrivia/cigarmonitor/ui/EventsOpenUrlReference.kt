/*
 * Wraps the activity's openUrl as a (String) -> Unit function, passing each URL straight through.
 */
package com.ixrivia.cigarmonitor.ui

internal class EventsOpenUrlReference(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(url: String) { activity.openUrl(url) }
}
