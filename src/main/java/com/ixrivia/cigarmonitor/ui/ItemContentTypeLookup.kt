/*
 * Maps a list index to the content type of the item there, which may be null.
 */
package com.ixrivia.cigarmonitor.ui

// 按 items[index] 取 contentType。
private class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
