/*
 * Wraps a label string so that a tab can show it as plain Text in a row slot.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class CommunityTabLabel(private val label: String) {
    @Composable
    operator fun invoke(scope: RowScope) = Text(label)
}
