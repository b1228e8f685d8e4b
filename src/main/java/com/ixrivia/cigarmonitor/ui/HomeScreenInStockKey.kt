/*
 * Prefixes the group's key with "i", so key abc yields "iabc".
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.ItemGroup

internal object HomeScreenInStockKey : (ItemGroup) -> String {
    override fun invoke(it: ItemGroup): String = "i${it.key}"
}
