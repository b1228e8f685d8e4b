/*
 * Looks up the group at an index and returns the content type the given lambda assigns to it.
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.ItemGroup

internal class HomeScreenRestContentTypeAt(
    private val contentType: (ItemGroup) -> Any?,
    private val items: List<ItemGroup>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
