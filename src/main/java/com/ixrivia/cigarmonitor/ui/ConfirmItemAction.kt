/*
 * Sets the confirm state to the captured item each time it is invoked.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState
import com.ixrivia.cigarmonitor.data.Item

private class ConfirmItemAction(
    private val item: Item,
    private val confirm: MutableState<Item>,
) : Function0<Unit> {
    override fun invoke() { confirm.value = item }
}
