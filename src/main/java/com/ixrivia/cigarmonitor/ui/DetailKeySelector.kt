/*
 * Callback that records a tapped group's key in detailKey, storing the key rather than the group.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState
import com.ixrivia.cigarmonitor.data.ItemGroup

internal class DetailKeySelector(private val detailKey: MutableState<String?>) : (ItemGroup) -> Unit {
    override fun invoke(group: ItemGroup) { detailKey.value = group.key }
}
