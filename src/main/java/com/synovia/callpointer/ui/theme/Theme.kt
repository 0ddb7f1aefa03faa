/*
 * Wraps composable content in MaterialTheme with a fixed light colour scheme, built from the
 * palette constants, and with the Typography from Type.kt. No dark or dynamic scheme is selected
 * here, so the colours never change.
 */
package com.synovia.callpointer.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Light theme only.
private val LightColorScheme = lightColorScheme(
    primary = CallPointerBlue,
    onPrimary = Color.White,
    primaryContainer = CallPointerBlueContainer,
    onPrimaryContainer = CallPointerBlueDark,
    secondary = CallPointerBlueDark,
    onSecondary = Color.White,
    background = CallPointerBackground,
    onBackground = CallPointerNavy,
    surface = CallPointerSurface,
    onSurface = CallPointerNavy,
    surfaceVariant = CallPointerSurfaceVariant,
    onSurfaceVariant = CallPointerGray,
    error = CallPointerError,
    outline = CallPointerOutline,
    outlineVariant = CallPointerOutline.copy(alpha = 0.65f)
)

/**
 * Call this at the root of the UI so descendants read colours and text styles through
 * MaterialTheme.
 */
@Composable
fun CallPointerTheme(content: @Composable () -> Unit) {
    // No shapes argument is given, so MaterialTheme's default shapes apply.
    MaterialTheme(
        colorScheme = LightColorScheme,
        typography = Typography,
        content = content
    )
}
