package com.ixrivia.cigarmonitor.ui

import androidx.compose.ui.graphics.Color

// 雪茄店风格色票：深棕黑底 + 金色点缀
object C {
    /**
     * Colors are ARGB values; the leading FF makes every swatch fully opaque.
     */
    val Bg = Color(0xFF140F0C)
    val Surface = Color(0xFF1F1813)
    val Card = Color(0xFF2A2019)
    val CardHi = Color(0xFF3A2A1C)
    val Gold = Color(0xFFC9A36A)
    val GoldBright = Color(0xFFE6C48A)
    val Copper = Color(0xFFB87333)
    val Text = Color(0xFFF2E6D6)
    val Muted = Color(0xFFA8957F)
    val Line = Color(0xFF3B2E24)
    val Green = Color(0xFF7FC48A)
    val Red = Color(0xFFE07A6A)
    val Amber = Color(0xFFE0B050)
}
