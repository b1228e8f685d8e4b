/*
 * Function object that forwards each URL string to the activity's openUrl.
 */
package com.ixrivia.cigarmonitor.ui

internal class OpenUrlReference(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(url: String) { activity.openUrl(url) }
}
