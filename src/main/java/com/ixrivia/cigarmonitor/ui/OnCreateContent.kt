/*
 * A composable entry point that hands the whole UI to the activity's AppRoot.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.Composable

internal class OnCreateContent(
    private val activity: MainActivity,
) {
    @Composable
    operator fun invoke() {
        activity.AppRoot()
    }
}
