/*
 * Stores only the input's digits with no length cap, so "47-821" becomes "47821".
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class ManualPairPortFilter(
    private val port: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        port.value = it.filter(Char::isDigit)
    }
}
