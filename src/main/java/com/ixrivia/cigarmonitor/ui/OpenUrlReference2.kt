package com.ixrivia.cigarmonitor.ui

/**
 * Behaves the same as OpenUrlReference and passes the string through unchanged.
 */
internal class OpenUrlReference2(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(p1: String) { activity.openUrl(p1) }
}
