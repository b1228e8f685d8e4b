/*
 * Shows a section title made of a fixed label, a separator dot and the size of rest, so three
 * groups end in "· 3".
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ixrivia.cigarmonitor.data.ItemGroup

internal class HomeScreenSectionTitle(
    private val rest: List<ItemGroup>,
) {
    @Composable operator fun invoke(scope: LazyItemScope) {
        SectionTitle("监控中 · ${rest.size}")
    }
}
