/*
 * Draws one search result row by list index: the place at that index as a clickable item, followed
 * by a divider with 16dp horizontal padding. Clicking the row hands that same place to the
 * selection callback.
 */
package com.synovia.callpointer.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.model.KakaoSearchPlace

internal class SearchResultItemContent(
    private val items: List<KakaoSearchPlace>,
    private val onPlaceSelected: (KakaoSearchPlace) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, and the click lambda captures this place.
        val place = items[index]
        SearchResultItem(
            place = place,
            onClick = { onPlaceSelected(place) },
        )
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.outlineVariant,
        )
    }
}
