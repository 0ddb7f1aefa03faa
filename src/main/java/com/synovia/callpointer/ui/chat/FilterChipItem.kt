/*
 * Renders one filter chip for the category at the given index, marking it selected when the
 * current UI state's category equals that category's id.
 */
package com.synovia.callpointer.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.synovia.callpointer.data.remote.chat.ChatCategory

private class FilterChipItem(
    private val items: List<ChatCategory>,
    private val vm: ChatViewModel,
    private val state: State<ChatUiState>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val category = items[index]
        // Selection is re-derived on each recomposition from the state's category and this
        // category's id.
        val selected = chatState(state).category == category.id
        // Keyed on vm and category so the click handler is rebuilt only when one of them changes.
        val onClick = remember(vm, category) { categoryClick(vm, category) }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { CategoryLabel(category) },
        )
    }
}
