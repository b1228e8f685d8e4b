/*
 * Each call returns a new tab-index state starting at 0, which AppRootContent renders as home.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.mutableIntStateOf

internal object AppRootTab : () -> androidx.compose.runtime.MutableIntState {
    override fun invoke(): androidx.compose.runtime.MutableIntState = mutableIntStateOf(0)
}
