package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

import com.ixrivia.cigarmonitor.data.Item

// Dismiss action of the delete dialog: clears the pending confirmation.
internal class DetailDismissConfirm(private val confirmState: MutableState<Item?>) : () -> Unit {
    /**
     * Null means no item awaits confirmation; nothing is deleted here.
     */
    override fun invoke() {
        confirmState.value = null
    }
}
