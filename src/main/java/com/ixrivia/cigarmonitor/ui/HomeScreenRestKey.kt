/*
 * Prefixes the group's key with "o", so key abc yields "oabc".
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.ItemGroup

internal object HomeScreenRestKey : (ItemGroup) -> String {
    override fun invoke(it: ItemGroup): String = "o${it.key}"
}
