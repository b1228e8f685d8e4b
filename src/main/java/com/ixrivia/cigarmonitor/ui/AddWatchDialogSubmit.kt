/*
 * Hands the current input, spec and max strings to onSubmit, read only when invoked so the latest
 * edits are passed.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class AddWatchDialogSubmit(
    private val onSubmit: (input: String, spec: String, maxPrice: String) -> Unit,
    private val input: MutableState<String>,
    private val spec: MutableState<String>,
    private val max: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() = onSubmit(input.value, spec.value, max.value)
}
