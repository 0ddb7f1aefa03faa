/*
 * Two fixed composable lambdas, each rendering one constant Korean route label as Text inside a
 * RowScope.
 */
package com.synovia.callpointer.ui.trip

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Being a RowScope extension, it fits any slot typed RowScope.() -> Unit, such as Material3 Button
 * content.
 */
internal val departureRouteText: @Composable() (RowScope.() -> Unit) = { Text("출발지 경로") }

internal val arrivalRouteText: @Composable() (RowScope.() -> Unit) = { Text("도착지 경로") }
