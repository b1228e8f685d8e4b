package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class ManualPairSubmit(
    private val onSubmit: (String, Int, String) -> Unit,
    private val host: MutableState<String>,
    private val port: MutableState<String>,
    private val code: MutableState<String>,
) : () -> Unit {
    /**
     * Field values are read at call time. Digits too large for Int, such as "99999999999", also
     * fall back to 47821.
     */
    override fun invoke() {
        // Falls back to the default port when the field is empty or not a number
        onSubmit(host.value, port.value.toIntOrNull() ?: 47821, code.value)
    }
}
