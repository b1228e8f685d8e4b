package com.ixrivia.cigarmonitor.ui

import androidx.compose.ui.unit.Dp

/**
 * Converts an Int to Dp by value, e.g. 12.dp() gives Dp(12f).
 */
private fun Int.dp(): Dp = Dp(this.toFloat())
