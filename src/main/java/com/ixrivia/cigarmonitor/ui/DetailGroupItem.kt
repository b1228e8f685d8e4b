/*
 * Draws a group's header in a lazy list item: its name in large bold gold, a muted spec and
 * site-count line, then a 12 dp gap.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixrivia.cigarmonitor.data.ItemGroup

internal class DetailGroupItem(private val group: ItemGroup) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Text(
            text = group.name,
            color = C.goldBright,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // Blank parts are dropped before joining, so an empty spec gives just "3 个站点" with no
        // leading separator, while spec "Robusto" with three items gives "Robusto · 3 个站点".
        Text(
            text = listOf(group.spec, "${group.items.size} 个站点").filterNot(String::isBlank).joinToString(" · "),
            color = C.muted,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(12.dp))
    }
}
