/*
 * Fixed ARGB colour constants for the app's palette. Theme.kt maps them into the Material 3 light
 * colour scheme.
 */
package com.synovia.callpointer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Hex literals are 0xAARRGGBB, so the leading FF makes each colour fully opaque.
 */
val CallPointerBlue = Color(0xFF2563EB)
val CallPointerBlueDark = Color(0xFF1E40AF)
val CallPointerBlueContainer = Color(0xFFDBEAFE)
val CallPointerNavy = Color(0xFF172033)
val CallPointerGray = Color(0xFF667085)

val CallPointerBackground = Color(0xFFF7F9FC)
val CallPointerSurface = Color(0xFFFFFFFF)
val CallPointerSurfaceVariant = Color(0xFFF1F4F8)
val CallPointerOutline = Color(0xFFD0D7E2)
val CallPointerError = Color(0xFFB42318)
