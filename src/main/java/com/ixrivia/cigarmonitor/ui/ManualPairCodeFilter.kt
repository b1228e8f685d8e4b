package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class ManualPairCodeFilter(
    private val code: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        val filtered = it.filter(Char::isDigit)
        // Digits are filtered before truncating, so "12-34-56-78" becomes "123456".
        code.value = filtered.take(6)
    }
}
