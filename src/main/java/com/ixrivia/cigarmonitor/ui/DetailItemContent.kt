/*
 * Renders one row of a lazy list: it takes the item at the given index, looks up that item's site
 * by id, and wraps the item body in a rounded card. The card's fill and border colour depend on
 * the item's stock flag.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixrivia.cigarmonitor.data.Item
import com.ixrivia.cigarmonitor.data.Site

// Card for one item of the detail list; in-stock items get the highlighted colour and a gold border.
@Composable
fun LazyItemScope.DetailItemContent(index: Int, items: List<Item>, sites: List<Site>, onOpen: (String) -> Unit, confirmState: MutableState<Item?>) {
    // The index must be within the bounds of items, or the list lookup throws.
    val item = items[index]
    // A missing site yields null rather than an exception. If several sites share the id, the
    // first one wins.
    val site = sites.firstOrNull { it.id == item.siteId }
    Surface(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
        shape = RoundedCornerShape(16.dp),
        color = if (item.inStock) C.cardHi else C.card,
        border = BorderStroke(1.dp, if (item.inStock) C.gold else C.line)
    ) {
        DetailItemBody(item, site, onOpen, confirmState)
    }
}
