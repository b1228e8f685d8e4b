/*
 * Fixed, fully opaque ARGB color constants shared by the UI helpers and screens, from status pills
 * to the scaffold background.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.ui.graphics.Color

// 雪茄店风格色票：深棕黑底 + 金色点缀
object C {
    val bg = Color(0xFF140F0C)
    val surface = Color(0xFF1F1813)
    val card = Color(0xFF2A2019)
    val cardHi = Color(0xFF3A2A1C)
    val gold = Color(0xFFC9A36A)
    val goldBright = Color(0xFFE6C48A)
    val copper = Color(0xFFB87333)
    val text = Color(0xFFF2E6D6)
    val muted = Color(0xFFA8957F)
    val line = Color(0xFF3B2E24)
    /**
     * green, red and amber also serve as the status and health signal colors.
     */
    val green = Color(0xFF7FC48A)
    val red = Color(0xFFE07A6A)
    val amber = Color(0xFFE0B050)
}
