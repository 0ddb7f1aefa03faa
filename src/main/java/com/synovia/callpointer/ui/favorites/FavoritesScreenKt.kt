/*
 * Shows the favorites screen as a placeholder by passing a fixed title and the caller's modifier
 * to ComingSoonScreen.
 */
package com.synovia.callpointer.ui.favorites

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.synovia.callpointer.ui.common.ComingSoonScreen

@Composable
fun FavoritesScreen(
    modifier: Modifier = Modifier,
) {
    ComingSoonScreen(
        title = "즐겨찾기",
        modifier = modifier,
    )
}
