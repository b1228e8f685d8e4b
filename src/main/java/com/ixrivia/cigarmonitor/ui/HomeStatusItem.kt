/*
 * Draws the home list's top item. A demo banner shows when mock is set, and a red banner shows for
 * any non-null error, even an empty one. The summary card always follows and also receives the
 * mock flag.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ixrivia.cigarmonitor.data.Status

/**
 * 首页顶部状态项：演示横幅、错误横幅与总览卡片。
 */
internal class HomeStatusItem(
    private val mock: Boolean,
    private val error: String?,
    private val status: Status,
    private val connState: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        if (mock) Banner("演示数据 · 尚未配对电脑。到「设置」扫码配对后显示真实库存。")
        if (error != null) Banner(error, C.red)
        SummaryCard(status, connState, mock)
    }
}
