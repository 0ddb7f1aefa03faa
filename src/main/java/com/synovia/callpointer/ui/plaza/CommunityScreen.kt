package com.synovia.callpointer.ui.plaza

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// The CommunityScreen composable: the screen's remembered state, its effects
// (scroll restore, loading, journal hand-off) and the top-level layout of the
// tabs, feed and editor.
@Composable
fun CommunityScreen(
    model: CommunityViewModel,
    modifier: Modifier = Modifier,
    onReviews: () -> Unit,
    companyContent: (@Composable () -> Unit)? = null,
    roomContent: (@Composable () -> Unit)? = null,
) {
    val state = model.state.collectAsState()
    val draft = model.draft.collectAsState()
    val editing = rememberSaveable { newEditingState() }
    val search = rememberSaveable { newSearchState() }
    val view = rememberSaveable { newViewState() }
    val kind = rememberSaveable { newKindState() }
    val tags = rememberSaveable { newTagsState() }
    val tab = rememberSaveable { newTabState() }
    val pending = rememberSaveable { newPendingState() }
    // One scroll state per tab, keyed by the tab index
    val feedStates = List(7) { key(it) { rememberLazyListState() } }
    val feedScroll = feedStates[selectedTab(tab)]
    val savedIndices = rememberSaveable { newSavedIndicesState() }
    val savedOffsets = rememberSaveable { newSavedOffsetsState() }
    val restorePosition = rememberSaveable { newRestorePositionState() }
    // Restores the saved position once, only for feed tabs 0–4, with no detail open and nothing
    // loading. The keys re-run it when the item count changes or loading ends.
    LaunchedEffect(selectedTab(tab), communityState(state).detail, communityState(state).busy, communityState(state).items.size, restorePositionOf(restorePosition)) {
        if (!restorePositionOf(restorePosition) ||
            communityState(state).detail != null ||
            communityState(state).busy ||
            selectedTab(tab) >= 5
        ) {
            return@LaunchedEffect
        }
        // Waits one frame so the scroll request runs after the list has been composed with the
        // current items.
        withFrameNanos { }
        feedScroll.requestScrollToItem(savedIndicesOf(savedIndices)[selectedTab(tab)], savedOffsetsOf(savedOffsets)[selectedTab(tab)])
        // Clears the flag so later item-count changes don't jump the list back.
        setRestorePosition(restorePosition, false)
    }
    // Holds seven labels to match the seven feed states. Index 5 and 6 are not feeds.
    val tabs = listOf("전체", "최신글", "자유게시판", "AI주간리포트", "일지공유", "업체정보", "카톡방랭킹")
    val holder = rememberSaveableStateHolder()
    val detailScroll = rememberLazyListState()
    // Tabs 5 and 6 have no feed, so nothing is loaded for them.
    LaunchedEffect(model) { if (selectedTab(tab) < 5) model.load(viewOf(view), searchOf(search), kindOf(kind), tagsOf(tags), keepList = true) }

    val journalRequested = JournalNavigation.requested.collectAsState()
    LaunchedEffect(journalRequestedOf(journalRequested), communityState(state).busy) {
        // Waits until loading ends before opening the editor.
        if (!journalRequestedOf(journalRequested) || communityState(state).busy) return@LaunchedEffect
        // Consumes the shared request first, so it opens the editor only once.
        JournalNavigation.requested.value = false
        // Keeps an existing draft. A JOURNAL post is started only when the draft has no "op".
        if (!draftOf(draft).has("op")) model.startDraft(command("post").apply { addProperty("type", "JOURNAL") })
        setEditing(editing, true)
    }
    BackHandler(isEditing(editing) || communityState(state).detail != null) { handleBack(editing, model, restorePosition) }
    // The editor replaces the whole screen, so nothing below is composed while editing.
    if (isEditing(editing)) { CommunityEditor(model, { closeEditor(editing) }, modifier); return }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (communityState(state).detail == null) {
            Text("기사광장", modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), style = MaterialTheme.typography.headlineSmall)
            ScrollableTabRow(selectedTab(tab), containerColor = Color.White, edgePadding = 8.dp) {
                TabRowContent(tabs, savedIndices, tab, feedScroll, savedOffsets, restorePosition, view, kind, model, search, tags, state)
            }
        }
        if (selectedTab(tab) == 5 && communityState(state).detail == null) {
            // The holder keys keep the embedded content's saved state across tab switches.
            if (companyContent != null) holder.SaveableStateProvider("company") { companyContent() } else TextButton(onReviews) { Text("업체 리뷰/제보 보기") }
            return@Column
        }
        if (selectedTab(tab) == 6 && communityState(state).detail == null) {
            if (roomContent != null) holder.SaveableStateProvider("rooms") { roomContent() } else Text("서버 연결 준비 중입니다.")
            return@Column
        }
        // The key gives each feed tab and the detail view its own LazyColumn. Detail scrolling
        // then never moves a saved feed position.
        key(if (communityState(state).detail == null) "feed-" + selectedTab(tab) else "detail") {
            LazyColumn(
                modifier = Modifier.fillMaxSize().imePadding().testTag("community-feed"),
                state = if (communityState(state).detail == null) feedScroll else detailScroll,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                feedItems(state, draft, editing, model, tab, pending, search, tags, view, kind, savedIndices, feedScroll, savedOffsets, restorePosition)
            }
        }
    }
}
