/*
 * Builds one dark Material 3 color scheme and a theme wrapper that applies it, so composables
 * inside CigarTheme read these colors through MaterialTheme.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Several roles share a value: outline and outlineVariant match, and the surfaceContainer tiers
 * reuse the surface, card and background colors. Roles not set here keep the darkColorScheme
 * defaults.
 */
private val Dark = darkColorScheme(
    primary = C.gold,
    onPrimary = Color(0xFF2A1A0A),
    primaryContainer = C.cardHi,
    onPrimaryContainer = C.goldBright,
    secondary = C.copper,
    onSecondary = Color.White,
    background = C.bg,
    onBackground = C.text,
    surface = C.surface,
    onSurface = C.text,
    surfaceVariant = C.card,
    onSurfaceVariant = C.muted,
    error = C.red,
    outline = C.line,
    outlineVariant = C.line,
    surfaceContainer = C.surface,
    surfaceContainerHigh = C.card,
    surfaceContainerHighest = C.cardHi,
    surfaceContainerLow = C.surface,
    surfaceContainerLowest = C.bg,
)

/**
 * Dark Material 3 theme with the default typography; weight and tracking are applied in components.
 */
@Composable
fun CigarTheme(content: @Composable () -> Unit) {
    // Typography() gives the stock type scale. No light scheme exists, so the theme stays dark
    // whatever the system setting.
    MaterialTheme(colorScheme = Dark, typography = Typography(), content = content)
}
