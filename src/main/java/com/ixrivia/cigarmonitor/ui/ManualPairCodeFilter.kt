/*
 * Stores only the input's digits, capped at the first six, so "12a3456789" becomes "123456".
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class ManualPairCodeFilter(
    private val code: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        code.value = it.filter(Char::isDigit).take(6)
    }
}
