package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

import com.ixrivia.cigarmonitor.data.Item

// Confirm action of the delete dialog: deletes the item and clears the pending confirmation.
internal class DetailDeleteConfirm(
    private val onDelete: (Item) -> Unit,
    private val item: Item,
    private val confirmState: MutableState<Item?>
) : () -> Unit {
    /**
     * Clearing comes after onDelete, so if onDelete throws the confirmation stays pending.
     */
    override fun invoke() {
        onDelete(item)
        confirmState.value = null
    }
}
