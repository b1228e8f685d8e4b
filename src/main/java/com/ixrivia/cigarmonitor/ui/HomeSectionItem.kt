/*
 * Draws the home list's in-stock section title, with the number of groups appended after a middle
 * dot.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ixrivia.cigarmonitor.data.ItemGroup

/**
 * 首页「有货」分区标题项。
 */
internal class HomeSectionItem(
    private val inGroups: List<ItemGroup>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionTitle("有货 · ${inGroups.size}")
    }
}
