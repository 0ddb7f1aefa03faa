package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Stores the list scroll position of the current tab so it can be restored later.
private fun rememberPosition(
    positions: MutableState<List<Int>>,
    listState: LazyListState,
    selectedTab: MutableIntState,
    offsets: MutableState<List<Int>>
) {
    // A new list is assigned instead of mutating the old one, so the state holder receives a new
    // value.
    val newPositions = positions.value.toMutableList()
    // Throws IndexOutOfBoundsException unless positions and offsets hold an entry for every tab
    // index.
    newPositions[selectedTab.intValue] = listState.firstVisibleItemIndex
    positions.value = newPositions
    val newOffsets = offsets.value.toMutableList()
    newOffsets[selectedTab.intValue] = listState.firstVisibleItemScrollOffset
    offsets.value = newOffsets
}

private fun returnToFeed(model: CommunityViewModel, restoreScroll: MutableState<Boolean>) {
    restoreScroll.value = true
    model.back()
}

// Back closes the open menu first; otherwise it leaves the current view.
private fun handleBack(
    menuOpen: MutableState<Boolean>,
    model: CommunityViewModel,
    restoreScroll: MutableState<Boolean>
) {
    if (menuOpen.value) {
        menuOpen.value = false
    } else {
        returnToFeed(model, restoreScroll)
    }
}

private fun selectTab(
    model: CommunityViewModel,
    positions: MutableState<List<Int>>,
    listState: LazyListState,
    selectedTab: MutableIntState,
    offsets: MutableState<List<Int>>,
    restoreScroll: MutableState<Boolean>,
    category: MutableState<String>,
    kind: MutableState<String>,
    searchText: MutableState<String>,
    filterText: MutableState<String>,
    index: Int
) {
    // Must run before selectedTab changes, because rememberPosition writes into the slot of the
    // tab being left.
    rememberPosition(positions, listState, selectedTab, offsets)
    restoreScroll.value = true

    selectedTab.intValue = index
    // Only tab 1 uses "latest". Every other tab uses "feed", and tabs 2–4 narrow it with a kind.
    category.value = if (index == 1) "latest" else "feed"
    kind.value = when (index) {
        2 -> "FREE"
        3 -> "REPORT"
        4 -> "JOURNAL"
        else -> ""
    }

    // Tabs 5 and above still update category and kind but start no load.
    if (index < 5) {
        model.load(
            category.value,
            searchText.value,
            kind.value,
            filterText.value,
            refresh = true
        )
    }
}

@Composable
private fun CategoryTabs(
    model: CommunityViewModel,
    uiState: CommunityState,
    labels: List<String>,
    positions: MutableState<List<Int>>,
    listState: LazyListState,
    selectedTab: MutableIntState,
    offsets: MutableState<List<Int>>,
    restoreScroll: MutableState<Boolean>,
    category: MutableState<String>,
    kind: MutableState<String>,
    searchText: MutableState<String>,
    filterText: MutableState<String>
) {
    // A label's list position is its tab index, so label order must match the mapping in
    // selectTab.
    labels.forEachIndexed { index, label ->
        val selected = selectedTab.intValue == index

        // Tabs cannot be switched while uiState.busy is true.
        Tab(
            selected = selected,
            enabled = !uiState.busy,
            unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            onClick = {
                selectTab(
                    model,
                    positions,
                    listState,
                    selectedTab,
                    offsets,
                    restoreScroll,
                    category,
                    kind,
                    searchText,
                    filterText,
                    index
                )
            },
            text = { Text(text = label, maxLines = 1) }
        )
    }
}
