/*
 * Renders the community board: a seven-tab header, a post feed or an open post with its comments,
 * and a full-screen editor for posts, comments, reports and profiles. CommunityScreen owns the UI
 * state in saveable MutableState holders (tab, view, kind, search, tags, menu, editing, per-tab
 * scroll slots) and passes those holders down, so child composables and click handlers write the
 * same objects the screen reads. Data comes from CommunityViewModel: state and draft are collected
 * as Compose state, and every user action builds a JsonObject command with command(...) and hands
 * it to startDraft, updateDraft, action, submitDraft or load. Leaving a feed saves its scroll
 * position and sets a restore flag, and an effect scrolls back once the next load finishes.
 */
package com.synovia.callpointer.ui.plaza

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
    // Both model flows are collected here and read through the accessors below, so each read
    // happens inside whichever composable or effect calls them.
    val state = model.state.collectAsState()
    val draft = model.draft.collectAsState()
    // editing decides whether the editor replaces the whole screen; it is saveable, so an open
    // editor survives recreation.
    val editing = rememberSaveable { newEditingState() }
    val search = rememberSaveable { newSearchState() }
    val view = rememberSaveable { newViewState() }
    val kind = rememberSaveable { newKindState() }
    val tags = rememberSaveable { newTagsState() }
    val tab = rememberSaveable { newTabState() }
    val pending = rememberSaveable { newPendingState() }
    // One scroll state per tab, keyed by the tab index
    val feedStates = List(7) { key(it) { rememberLazyListState() } }
    // The scroll state of the tab shown now; it is also what selectTab saves from before the index
    // changes.
    val feedScroll = feedStates[selectedTab(tab)]
    // Saved first-visible index and pixel offset per tab; they are written by rememberPosition and
    // read only by the restore effect below.
    val savedIndices = rememberSaveable { newSavedIndicesState() }
    val savedOffsets = rememberSaveable { newSavedOffsetsState() }
    // Set to true when a feed should jump back to its saved position, and cleared once the jump is
    // requested.
    val restorePosition = rememberSaveable { newRestorePositionState() }
    // Keyed on the tab, the open detail, busy, the item count and the flag, so it re-runs when a
    // load ends or the detail closes. Example: tab 2 was left at item 14 with offset 30; back on
    // tab 2 it waits until busy is false and detail is null, then scrolls to (14, 30).
    LaunchedEffect(selectedTab(tab), communityState(state).detail, communityState(state).busy, communityState(state).items.size, restorePositionOf(restorePosition)) {
        // Restoring is skipped for tabs 5 and 6, which show external content rather than the feed
        // list.
        if (!restorePositionOf(restorePosition) ||
            communityState(state).detail != null ||
            communityState(state).busy ||
            selectedTab(tab) >= 5
        ) {
            return@LaunchedEffect
        }
        // Waiting one frame lets the list lay out the newly loaded items before the scroll request
        // is made.
        withFrameNanos { }
        feedScroll.requestScrollToItem(savedIndicesOf(savedIndices)[selectedTab(tab)], savedOffsetsOf(savedOffsets)[selectedTab(tab)])
        // Clearing the flag makes the restore a one-time jump, so later recompositions leave user
        // scrolling alone.
        setRestorePosition(restorePosition, false)
    }
    // Label order fixes the meaning of each index used elsewhere: 1 loads "latest", 2 to 4 set a
    // post kind, 5 and 6 show the company and room content.
    val tabs = listOf("전체", "최신글", "자유게시판", "AI주간리포트", "일지공유", "업체정보", "카톡방랭킹")
    // Holds the saveable state of the company and room content under separate keys, so it persists
    // while other tabs are shown.
    val holder = rememberSaveableStateHolder()
    // A single scroll state shared by every post detail, kept apart from the feed states so
    // opening a post leaves the feed position untouched.
    val detailScroll = rememberLazyListState()
    // The initial load runs once per model instance and only for feed tabs, with restore = true.
    LaunchedEffect(model) { if (selectedTab(tab) < 5) model.load(viewOf(view), searchOf(search), kindOf(kind), tagsOf(tags), restore = true) }

    val journalRequested = JournalNavigation.requested.collectAsState()
    // Reacts when another screen asks for a journal entry; a busy model defers the hand-off until
    // this effect runs again with busy false.
    LaunchedEffect(journalRequestedOf(journalRequested), communityState(state).busy) {
        if (!journalRequestedOf(journalRequested) || communityState(state).busy) return@LaunchedEffect
        // The collected state can lag behind the model (a load just started), and a busy model
        // drops the draft, so wait for the model itself.
        model.state.first { !it.busy }
        // The request flag is cleared before the draft starts, so the hand-off runs once per
        // request.
        JournalNavigation.requested.value = false
        // An existing draft (one that has "op") is kept and reopened; only when none exists does a
        // JOURNAL post draft start.
        if (!draftOf(draft).has("op")) model.startDraft(command("post").apply { addProperty("type", "JOURNAL") })
        setEditing(editing, true)
    }
    // With the editor open, handleBack receives editing as its first holder and clears it;
    // otherwise it sets the restore flag and calls model.back().
    BackHandler(isEditing(editing) || communityState(state).detail != null) { handleBack(editing, model, restorePosition) }
    // The editor takes over the screen, so nothing of the feed layout is composed while editing is
    // true.
    if (isEditing(editing)) { CommunityEditor(model, { closeEditor(editing) }, modifier); return }

    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The title and tab row are hidden while a post is open, so the detail fills the screen.
        if (communityState(state).detail == null) {
            Text("기사광장", modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), style = MaterialTheme.typography.headlineSmall)
            ScrollableTabRow(selectedTab(tab), containerColor = Color.White, edgePadding = 8.dp) {
                TabRowContent(tabs, savedIndices, tab, feedScroll, savedOffsets, restorePosition, view, kind, model, search, tags, state)
            }
        }
        if (selectedTab(tab) == 5 && communityState(state).detail == null) {
            // Without companyContent, the tab offers only a button that calls onReviews.
            if (companyContent != null) holder.SaveableStateProvider("company") { companyContent() } else TextButton(onReviews) { Text("업체 리뷰/제보 보기") }
            return@Column
        }
        if (selectedTab(tab) == 6 && communityState(state).detail == null) {
            // Without roomContent, only a placeholder text is shown.
            if (roomContent != null) holder.SaveableStateProvider("rooms") { roomContent() } else Text("서버 연결 준비 중입니다.")
            return@Column
        }
        // The key switches between one list per feed tab and one for the detail, so a LazyColumn
        // is never reused across them with stale item positions.
        key(if (communityState(state).detail == null) "feed-" + selectedTab(tab) else "detail") {
            LazyColumn(
                modifier = Modifier.fillMaxSize().imePadding().testTag("community-feed"),
                state = if (communityState(state).detail == null) feedScroll else detailScroll,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // All list rows come from feedItems, which picks detail rows or feed rows from the
                // current model state.
                feedItems(state, draft, editing, model, tab, pending, search, tags, view, kind, savedIndices, feedScroll, savedOffsets, restorePosition)
            }
        }
    }
}

// The screen's remembered state holders and their plain accessors.
private fun newEditingState() = mutableStateOf(false)
/**
 * Mirrors the restore flag used by CommunityScreen; each factory below builds the initial value
 * for one rememberSaveable holder.
 */
private fun newRestorePositionState() = mutableStateOf(false)
/**
 * An empty search means no search filter is sent to load.
 */
private fun newSearchState() = mutableStateOf("")
/**
 * "feed" is the default view; selectTab resets it to "feed" or "latest" and the "my" menu sets it
 * to mine, comments, bookmarks or blocks.
 */
private fun newViewState() = mutableStateOf("feed")
private fun newKindState() = mutableStateOf("")
private fun newTagsState() = mutableStateOf("")
/**
 * Tab 0 is the first label, so the screen opens on the combined feed.
 */
private fun newTabState() = mutableIntStateOf(0)
// One slot per tab.
private fun newSavedIndicesState() = mutableStateOf(List(7) { 0 })
/**
 * Offsets are pixel offsets within the first visible item, paired slot by slot with the indices.
 */
private fun newSavedOffsetsState() = mutableStateOf(List(7) { 0 })
// Whether the search and "my" menu is open.
private fun newPendingState() = mutableStateOf(false)
/**
 * These accessors read or write a holder's value and add no logic; reads inside composables still
 * subscribe to changes.
 */
private fun selectedTab(tab: MutableIntState) = tab.intValue
private fun communityState(state: State<CommunityState>) = state.value
private fun restorePositionOf(state: MutableState<Boolean>) = state.value
private fun setRestorePosition(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun savedIndicesOf(state: MutableState<List<Int>>) = state.value
private fun savedOffsetsOf(state: MutableState<List<Int>>) = state.value
private fun viewOf(state: MutableState<String>) = state.value
private fun searchOf(state: MutableState<String>) = state.value
private fun kindOf(state: MutableState<String>) = state.value
private fun tagsOf(state: MutableState<String>) = state.value
private fun journalRequestedOf(state: State<Boolean>) = state.value
private fun draftOf(state: State<JsonObject>) = state.value
private fun isEditing(state: MutableState<Boolean>) = state.value
/**
 * internal, unlike its neighbours, so code elsewhere in the module can also open or close the
 * editor.
 */
internal fun setEditing(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun closeEditor(state: MutableState<Boolean>) = setEditing(state, false)
/**
 * Reads the draft object; a pending command is recognised elsewhere by its "op" property.
 */
private fun readPendingCommand(state: State<JsonObject>) = state.value
private fun readTabIndex(tab: MutableIntState) = tab.intValue
private fun writeDialogVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readMenuOpen(state: MutableState<Boolean>) = state.value
private fun writeMenuOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readSearchText(state: MutableState<String>) = state.value
private fun readViewText(state: MutableState<String>) = state.value
private fun readKindText(state: MutableState<String>) = state.value
private fun readTagsText(state: MutableState<String>) = state.value
private fun writeSearchText(state: MutableState<String>, value: String) { state.value = value }
private fun writeTagsText(state: MutableState<String>, value: String) { state.value = value }
private fun readUiState(state: State<CommunityState>) = state.value
private fun communityEditorJson(state: State<JsonObject>) = state.value
/**
 * Works on a deep copy, so the object held in the draft state is not changed in place and
 * updateDraft always gets a new object with one property set.
 */
private fun communityEditorChange(model: CommunityViewModel, state: State<JsonObject>, key: String, value: String) =
    model.updateDraft(state.value.deepCopy().apply { addProperty(key, value) })

/**
 * Forwards to CategoryTabs with arguments reordered; the state value is read at composition, so
 * busy changes recompose the tabs.
 */
@Composable
private fun TabRowContent(
    tabs: List<String>,
    savedIndices: MutableState<List<Int>>,
    tab: MutableIntState,
    feedScroll: LazyListState,
    savedOffsets: MutableState<List<Int>>,
    restorePosition: MutableState<Boolean>,
    view: MutableState<String>,
    kind: MutableState<String>,
    model: CommunityViewModel,
    search: MutableState<String>,
    tags: MutableState<String>,
    state: State<CommunityState>,
) = CategoryTabs(model, communityState(state), tabs, savedIndices, feedScroll, tab, savedOffsets, restorePosition, view, kind, search, tags)

// The list body: the open post with its comments, or the feed header and rows.
private fun LazyListScope.feedItems(
    state: State<CommunityState>,
    draft: State<JsonObject>,
    editing: MutableState<Boolean>,
    model: CommunityViewModel,
    tab: MutableIntState,
    pending: MutableState<Boolean>,
    search: MutableState<String>,
    tags: MutableState<String>,
    view: MutableState<String>,
    kind: MutableState<String>,
    savedIndices: MutableState<List<Int>>,
    feedScroll: LazyListState,
    savedOffsets: MutableState<List<Int>>,
    restorePosition: MutableState<Boolean>,
) {
    // Rows come in a fixed order: loading bar, error, message, then either the detail block or the
    // feed block.
    val current = communityState(state)
    if (current.busy) item(content = ComposableSingletons.loadingBar)
    current.error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
    current.message?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
    val detail = current.detail
    if (detail != null) {
        // postId is read once and passed to every detail row and comment card, and is what comment
        // deletes and marks are scoped to.
        val postId = detail["id"].asLong
        // The back action is wrapped with the model and restore flag, so leaving a post also
        // restores the feed scroll.
        item { PlazaDetailHeaderItem(detail, ReturnToFeedAction(model, restorePosition)) }
        item { PlazaDetailMarkItem(model, postId, detail, state) }
        item { PlazaDetailActionsItem(model, detail, postId, editing) }
        item { PlazaCommentButtonItem(model, postId, editing, state) }
        // Comments are keyed through commentKey, which reads each comment's id, so rows keep their
        // state when comments are appended.
        items(current.comments.size, CommunityItemKey({ commentKey(it as JsonObject) }, current.comments)) {
            Card(modifier = Modifier.fillMaxWidth()) { CommunityCardContent(current.comments[it], model, postId, editing) }
        }
        // Shown only while the model reports more comments; its button is disabled during a load.
        if (current.hasMoreComments) item { PlazaMoreItem(state, MoreCommentsAction(model)) }
        // Returning here leaves the feed header, notice and post rows out of the detail view.
        return
    }
    item {
        Column {
            Row {
                WriteButton(model, draft, tab, editing)
                MenuToggle(pending)
            }
            // Lets the user reopen an unfinished draft; the editor reads it from the model's draft
            // state.
            if (draftOf(draft).has("op")) TextButton({ setEditing(editing, true) }, content = ComposableSingletons.resumeSavedDraftButtonLabel)
            // Search fields, refresh, profile and the "my" views appear only while the menu holder
            // is true.
            if (readMenuOpen(pending)) {
                SearchQueryField(search)
                TagSearchField(tags)
                ActionButtons(model, search, view, kind, tags, editing, state)
                TabRow(view, model, search, kind, tags, state)
            }
        }
    }
    item(content = ComposableSingletons.boardRulesNotice)
    // The empty message waits until loading ends, so an in-flight load shows the bar rather than
    // "nothing to show".
    if (current.items.isEmpty() && !current.busy) item { EmptyState(tab) }
    // Posts are keyed through postKey by their id; each row's content gets the scroll slots so
    // opening a post can save the feed position.
    items(current.items.size, CommunityItemKey({ postKey(it as JsonObject) }, current.items)) {
        CommunityItemContent(current.items, savedIndices, tab, feedScroll, savedOffsets, model, view, state)(this, it)
    }
    // more = true asks the model to page onward with the same view, search, kind and tags; the
    // button is disabled while busy.
    if (current.hasMore) item {
        TextButton(
            { model.load(viewOf(view), searchOf(search), kindOf(kind), tagsOf(tags), more = true) },
            enabled = !current.busy,
            content = ComposableSingletons.moreButtonLabel,
        )
    }
}

// Stores the list scroll position of the current tab so it can be restored later.
fun rememberPosition(
    positions: MutableState<List<Int>>,
    listState: LazyListState,
    selectedTab: MutableIntState,
    offsets: MutableState<List<Int>>
) {
    // A new list is built and assigned instead of changing the old one, so the state records a
    // write with the updated slot.
    val newPositions = positions.value.toMutableList()
    // The slot is chosen by the tab index at call time, so callers must save before changing the
    // tab. Example: tab 2 at item 14 offset 30 writes 14 into indices[2] and 30 into offsets[2].
    newPositions[selectedTab.intValue] = listState.firstVisibleItemIndex
    positions.value = newPositions
    val newOffsets = offsets.value.toMutableList()
    newOffsets[selectedTab.intValue] = listState.firstVisibleItemScrollOffset
    offsets.value = newOffsets
}

fun returnToFeed(model: CommunityViewModel, restoreScroll: MutableState<Boolean>) {
    // The flag is set before back() so that when detail turns null the restore effect already sees
    // it true.
    restoreScroll.value = true
    model.back()
}

// Back closes the open menu first; otherwise it leaves the current view.
fun handleBack(
    menuOpen: MutableState<Boolean>,
    model: CommunityViewModel,
    restoreScroll: MutableState<Boolean>
) {
    // The holder passed as menuOpen is cleared if true; only when it is already false does back
    // leave the current post.
    if (menuOpen.value) {
        menuOpen.value = false
    } else {
        returnToFeed(model, restoreScroll)
    }
}

/**
 * Tab changes go through this single path so position saving, view, kind and loading stay
 * consistent.
 */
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
    // Saving comes first because rememberPosition writes to the slot of selectedTab, which still
    // holds the old tab here.
    rememberPosition(positions, listState, selectedTab, offsets)
    // The new tab will jump to its own saved slot once its load finishes.
    restoreScroll.value = true

    selectedTab.intValue = index
    // Only tab 1 uses the "latest" view; every other tab, including 5 and 6, resets the view to
    // "feed", which also ends any "my" view.
    category.value = if (index == 1) "latest" else "feed"
    // Example: index 3 sets kind "REPORT"; indexes 0, 1, 5 and 6 clear the kind filter.
    kind.value = when (index) {
        2 -> "FREE"
        3 -> "REPORT"
        4 -> "JOURNAL"
        else -> ""
    }

    // Tabs 5 and 6 show their own content and trigger no feed load; search and tag text carry over
    // to the new tab.
    if (index < 5) {
        model.load(
            category.value,
            searchText.value,
            kind.value,
            filterText.value,
            restore = true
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
    // One Tab per label; the index is both the selection value and the argument to selectTab.
    labels.forEachIndexed { index, label ->
        val selected = selectedTab.intValue == index

        // Tabs are disabled while busy, so no tab switch starts a load while another is running.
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

@Composable
private fun WriteButton(
    model: CommunityViewModel,
    pending: State<JsonObject>,
    tab: MutableIntState,
    writing: MutableState<Boolean>,
) {
    // The button reuses any draft that has "op" and only starts a new post draft when none exists,
    // so a half-written draft is not lost.
    TextButton(
        onClick = {
            val draft = readPendingCommand(pending)
            if (!draft.has("op")) {
                // The post type follows the tab: tab 4 starts a JOURNAL post, every other tab a
                // FREE post.
                val start = command("post")
                start.addProperty(
                    "type",
                    if (readTabIndex(tab) == 4) "JOURNAL" else "FREE",
                )
                // startDraft is called before the editor opens, so the editor's first composition
                // sees the new draft.
                model.startDraft(start)
            }
            writeDialogVisible(writing, true)
        },
        modifier = Modifier,
        enabled = true,
    ) {
        // Tab 4 shows the journal wording, matching the JOURNAL type chosen above.
        Text(if (readTabIndex(tab) == 4) "일지 쓰기" else "글쓰기")
    }
}

@Composable
private fun MenuToggle(menuOpen: MutableState<Boolean>) {
    // Toggles the shared menu holder, which feedItems reads to show or hide the search and "my"
    // rows.
    TextButton(
        onClick = { writeMenuOpen(menuOpen, !readMenuOpen(menuOpen)) },
        modifier = Modifier,
        enabled = true,
    ) {
        Text(if (readMenuOpen(menuOpen)) "검색·내 메뉴 닫기" else "검색·내 메뉴")
    }
}

@Composable
private fun SearchQueryField(search: MutableState<String>) {
    // Typing only updates the holder; no load runs until refresh, a tab or a "my" view is chosen.
    OutlinedTextField(
        value = readSearchText(search),
        onValueChange = { writeSearchText(search, it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("검색어") },
    )
}

@Composable
private fun TagSearchField(tags: MutableState<String>) {
    // Tag text is kept raw here and sent as given to load.
    OutlinedTextField(
        value = readTagsText(tags),
        onValueChange = { writeTagsText(tags, it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("태그") },
    )
}

@Composable
private fun ActionButtons(
    model: CommunityViewModel,
    search: MutableState<String>,
    view: MutableState<String>,
    kind: MutableState<String>,
    tags: MutableState<String>,
    writing: MutableState<Boolean>,
    uiState: State<CommunityState>,
) {
    Row(
        modifier = Modifier,
    ) {
        // Refresh reloads with the current view, search, kind and tags but without restore, so the
        // scroll is not set back.
        TextButton(
            onClick = {
                model.load(
                    readViewText(view),
                    readSearchText(search),
                    readKindText(kind),
                    readTagsText(tags),
                )
            },
            modifier = Modifier,
            enabled = !readUiState(uiState).busy,
        ) {
            Text("새로고침")
        }
        // Starts a profile draft regardless of any pending one and opens the editor, which then
        // shows only the nickname field.
        TextButton(
            onClick = {
                model.startDraft(command("profile"))
                writeDialogVisible(writing, true)
            },
            modifier = Modifier,
            enabled = true,
        ) {
            Text("내 프로필")
        }
    }
}

@Composable
private fun TabRow(
    view: MutableState<String>,
    model: CommunityViewModel,
    search: MutableState<String>,
    kind: MutableState<String>,
    tags: MutableState<String>,
    uiState: State<CommunityState>,
) {
    LazyRow(
        modifier = Modifier,
    ) {
        // Each pair is the view name sent to load and the button label.
        val tabs = listOf(
            "mine" to "내 글",
            "comments" to "내 댓글",
            "bookmarks" to "북마크",
            "blocks" to "차단 목록",
        )
        // key = null lets the row key items by position; the list is fixed, so positions never
        // shift.
        items(
            count = tabs.size,
            key = null,
            itemContent = { index ->
                val (op, label) = tabs[index]
                TextButton(
                    onClick = {
                        view.value = op
                        model.load(
                            readViewText(view),
                            readSearchText(search),
                            readKindText(kind),
                            readTagsText(tags),
                        )
                    },
                    modifier = Modifier,
                    enabled = !readUiState(uiState).busy,
                ) {
                    Text(label)
                }
            },
        )
    }
}

// Stable list key for a post item.
private fun postKey(item: JsonObject): Any = item["id"].asLong

@Composable
private fun EmptyState(selectedTab: MutableIntState) {
    // Only tab 3 has its own empty text; every other tab uses the general one.
    Text(
        if (readTabIndex(selectedTab) == 3) {
            "아직 등록된 리포트가 없습니다"
        } else {
            "표시할 글이 없습니다."
        },
    )
}

// The CommunityItemActions composable lays out the action buttons for a plaza item
// and the delete confirmation dialog.
@Composable
fun CommunityItemActions(model: CommunityViewModel, item: JsonObject, comment: Boolean, postId: Long, edit: () -> Unit) {
    // Each action below uses this id as the target of its command.
    val id = item["id"].asLong
    // Plain remember: the dialog's open state does not survive recreation.
    val showDelete = remember { mutableStateOf(false) }
    Column {
        // The item's "mine" flag decides between edit/delete for own items and
        // request/report/block for others.
        if (flag(item, "mine")) {
            Row {
                // Click lambdas are remembered with their inputs as keys, so a changed item or
                // callback yields a new lambda.
                TextButton(
                    onClick = remember(model, comment, id, item, edit) { { mineEditAction(model, comment, id, edit, item) } }
                ) { Text("수정") }
                TextButton(onClick = remember { { showDelete.value = true } }) { Text("삭제") }
            }
        } else {
            Column {
                Row {
                    TextButton(onClick = remember(model, id, comment, edit) { { otherEditAction(model, id, edit, comment) } }) { Text("수정 요청") }
                    TextButton(onClick = remember(model, id, comment) { { otherReportAction(model, id, comment) } }) { Text("신고") }
                }
                // Only shown for posts, not for comments
                if (!comment) {
                    TextButton(onClick = remember(model, id, edit) { { otherBlockAction(model, id, edit) } }) { Text("차단") }
                }
            }
        }
    }
    // The dialog stays composed until confirm, cancel or a dismiss request sets the flag back to
    // false.
    if (showDelete.value) {
        AlertDialog(
            onDismissRequest = remember { { showDelete.value = false } },
            confirmButton = { deleteDialogContent(model, comment, id, item, postId, showDelete) },
            dismissButton = { dialogDismissContent(showDelete) },
            title = { Text("삭제 확인") },
            text = { Text("정말 삭제하시겠습니까? 되돌리기는 아직 없습니다.") }
        )
    }
}

// Own item: seeds an edit draft with the item's revision and text, then opens the editor.
private fun mineEditAction(model: CommunityViewModel, comment: Boolean, id: Long, edit: () -> Unit, item: JsonObject) {
    // The command name differs for comments and posts; the id picks the target.
    val draft = command(if (comment) "edit_comment" else "edit_post", id)
    // The revision element is copied as-is so the server gets back the version the edit started
    // from.
    draft.add("revision", item.get("revision"))
    draft.addProperty("body", string(item, "body"))
    // Posts seed title, tags and type in addition to the body.
    if (!comment) {
        draft.addProperty("title", string(item, "title"))
        draft.addProperty("tags", string(item, "tags"))
        draft.addProperty("type", string(item, "type"))
    }
    model.startDraft(draft)
    // The draft is started before edit() runs, so the editor opens on the seeded values.
    edit()
}

// Another's item: a report draft whose body says what should be changed, written in the editor.
private fun otherEditAction(model: CommunityViewModel, id: Long, edit: () -> Unit, comment: Boolean) {
    // A report draft on the item's id; targetKind tells the server whether the id is a comment or
    // a post.
    val draft = command("report", id)
    draft.addProperty("targetKind", if (comment) "COMMENT" else "POST")
    model.startDraft(draft)
    edit()
}

private fun otherReportAction(model: CommunityViewModel, id: Long, comment: Boolean) {
    // Unlike the edit request, this report is sent at once through action without opening the
    // editor.
    val report = command("report", id)
    report.addProperty("targetKind", if (comment) "COMMENT" else "POST")
    model.action(report)
}

private fun otherBlockAction(model: CommunityViewModel, id: Long, edit: () -> Unit) {
    val block = command("block", id)
    // The block always targets a post, matching the button being shown only for posts.
    block.addProperty("targetKind", "POST")
    model.action(block)
}

@Composable
private fun deleteDialogContent(model: CommunityViewModel, comment: Boolean, id: Long, item: JsonObject, postId: Long, showDelete: MutableState<Boolean>) {
    // The dialog closes before the command is sent; comment deletes pass postId to action, post
    // deletes pass null.
    TextButton(onClick = {
        showDelete.value = false
        val delete = command(if (comment) "delete_comment" else "delete_post", id)
        delete.add("revision", item.get("revision"))
        model.action(delete, if (comment) postId else null)
    }, content = ComposableSingletons.deleteConfirmButtonLabel)
}

@Composable
private fun dialogDismissContent(showDelete: MutableState<Boolean>) {
    // Cancel only closes the dialog; no command is built.
    TextButton(onClick = { showDelete.value = false }, content = ComposableSingletons.cancelButtonLabel)
}

/**
 * Overload that takes the id, author and ownership as parameters instead of reading them from the
 * item.
 */
@Composable
fun CommunityItemActions(
    model: CommunityViewModel,
    item: JsonObject,
    id: Long,
    postId: Long,
    authorId: Long,
    isComment: Boolean,
    mine: Boolean,
    onOpenEditor: () -> Unit
) {
    // Delegated remember state; the confirmation is not saved across recreation.
    var confirmDelete by remember { mutableStateOf(false) }
    Row {
        if (mine) {
            // Own items seed an edit draft from the item fields and open the editor through
            // onOpenEditor.
            TextButton(onClick = {
                val draft = command(if (isComment) "edit_comment" else "edit_post", id)
                draft.add("revision", item.get("revision"))
                draft.addProperty("body", string(item, "body"))
                // Comments only carry a body; posts also keep their title, tags and type
                if (!isComment) {
                    draft.addProperty("title", string(item, "title"))
                    draft.addProperty("tags", string(item, "tags"))
                    draft.addProperty("type", string(item, "type"))
                }
                model.startDraft(draft)
                onOpenEditor()
            }) {
                Text("\uc218\uc815")
            }
            TextButton(onClick = { confirmDelete = true }) {
                Text("\uc0ad\uc81c")
            }
        } else {
            // For others' items this report opens the editor so a body can be written before
            // submitting.
            TextButton(onClick = {
                val draft = command("report", id)
                draft.addProperty("targetKind", if (isComment) "COMMENT" else "POST")
                model.startDraft(draft)
                onOpenEditor()
            }) {
                Text("\uc2e0\uace0")
            }
            // Unlike the first overload, the block here can target a comment as well as a post.
            TextButton(onClick = {
                val block = command("block", id)
                block.addProperty("targetKind", if (isComment) "COMMENT" else "POST")
                model.action(block)
            }) {
                Text("\ucc28\ub2e8")
            }
            // Reports the author rather than the item: the target id is authorId and targetKind is
            // USER.
            TextButton(onClick = {
                val draft = command("report", authorId)
                draft.addProperty("targetKind", "USER")
                model.startDraft(draft)
                onOpenEditor()
            }) {
                Text("\uc0ac\uc6a9\uc790 \uc2e0\uace0")
            }
        }
    }
    if (confirmDelete) {
        // Same confirm flow as the first overload: close, then send a revisioned delete scoped to
        // postId for comments.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    val delete = command(if (isComment) "delete_comment" else "delete_post", id)
                    delete.add("revision", item.get("revision"))
                    model.action(delete, if (isComment) postId else null)
                }) {
                    Text("\uc0ad\uc81c")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) {
                    Text("\ucde8\uc18c")
                }
            }
        )
    }
}

@Composable
fun CommunityEditor(model: CommunityViewModel, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // Both flows are collected with delegation, so every change to the draft recomposes the
    // editor.
    val draft by model.draft.collectAsState()
    val uiState by model.state.collectAsState()
    // The draft's op selects the layout: support, report, profile or a post/comment form.
    val op = string(draft, "op")
    val isSupport = op == "support"
    val isReport = op == "report"
    val isProfile = op == "profile"

    // Each edit builds a new draft from a deep copy with one property changed.
    fun change(key: String, value: String) {
        model.updateDraft(draft.deepCopy().apply { addProperty(key, value) })
    }

    // A support draft only shows a notice and a close button; it returns before the editor's own
    // BackHandler and list.
    if (isSupport) {
        Column(modifier.padding(16.dp)) {
            Text("\ube44\uacf5\uac1c \uc9c0\uc6d0 \uc2e0\uace0\ub294 \uc774\ubc88 \ubc84\uc804\uc5d0\uc11c \uc81c\uacf5\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.")
            TextButton(onClose) {
                Text("\ub2eb\uae30")
            }
        }
        return
    }
    // Back closes the editor through onClose instead of reaching the screen's own handler.
    BackHandler { onClose() }
    LazyColumn(
        modifier.fillMaxSize().imePadding().navigationBarsPadding().testTag("community-editor"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item(key = "editor-fields") {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A profile draft shows only the nickname, a report draft only the body field.
                if (isProfile) {
                    // Nicknames are cut to 30 characters as they are typed.
                    OutlinedTextField(string(draft, "nickname"), { change("nickname", it.take(30)) }, Modifier.fillMaxWidth(), label = ComposableSingletons.nicknameFieldLabel)
                } else {
                // The nesting is part of the else branch: non-profile drafts get the title unless
                // they are reports, and always the body.
                if (!isReport) {
                    OutlinedTextField(string(draft, "title"), { change("title", it) }, Modifier.fillMaxWidth())
                }
                OutlinedTextField(string(draft, "body"), { change("body", it) }, Modifier.fillMaxWidth())
                }
            }
        }
        // The stable item keys keep the fields and buttons as separate rows when the layout
        // changes between modes.
        item(key = "editor-actions") {
            Row(Modifier.fillMaxWidth(), Arrangement.End) {
                TextButton(onClose) {
                    Text("\ucde8\uc18c")
                }
                // Submits the draft through submitDraft, which keeps it pending until the server
                // confirms it.
                Button(
                    onClick = { model.submitDraft(onClose) },
                    modifier = Modifier.testTag(if (isReport) "report-submit" else "publish")
                ) {
                    Text(if (isReport) "\uc2e0\uace0" else "\ub4f1\ub85d")
                }
            }
        }
    }
}

@Composable
private fun LazyItemScope.typeOptions(
    model: CommunityViewModel,
    state: State<JsonObject>,
) {
    // Each pair is the type value stored in the draft and its label.
    val types = listOf(
        "JOURNAL" to "일지",
        "QUESTION" to "질문·답변",
        "FIELD" to "현장정보",
        "FREE" to "자유이야기",
    )
    Column {
        types.forEach { (type, label) ->
            Row {
                // The selection is read from the draft, so the radio follows the model rather than
                // local state.
                val selected = communityEditorJson(state).string("type") == type
                // The radio and the label share one remembered lambda, so tapping either sets the
                // same type.
                val select = remember(model, state, type) {
                    { communityEditorChange(model, state, "type", type) }
                }
                RadioButton(selected = selected, onClick = select)
                TextButton(onClick = select) {
                    Text(label)
                }
            }
        }
    }
}

@Composable
private fun LazyItemScope.tagsField(
    model: CommunityViewModel,
    state: State<JsonObject>,
) {
    val tags = communityEditorJson(state).string("tags")
    // Tags are capped at 200 characters.
    val onTagsChanged = remember(model, state) {
        { value: String -> communityEditorChange(model, state, "tags", value.take(200)) }
    }
    OutlinedTextField(
        value = tags,
        onValueChange = onTagsChanged,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("태그 (여러 개는 , 로 구분)") },
    )
}

@Composable
private fun LazyItemScope.categoryOptions(
    model: CommunityViewModel,
    state: State<JsonObject>,
) {
    // Each pair is the category value written into the draft and its label.
    val categories = listOf(
        "FIELDS" to "금액·주소가 안 읽혀요",
        "DUPLICATE" to "같은 기록이 여러 개예요",
        "COMPLETION" to "완료한 운행이 안 보여요",
        "OVERLAY" to "팝업·테두리가 이상해요",
        "CRASH" to "앱이 멈추거나 꺼져요",
        "OTHER" to "기타",
    )
    Column {
        categories.forEach { (category, label) ->
            val select = remember(model, state, category) {
                { communityEditorChange(model, state, "category", category) }
            }
            TextButton(onClick = select) {
                CategoryOptionText(category, label, state)
            }
        }
    }
}

// Composables for the category option, the occurred-at field, the diagnostic preview, the
// diagnostic consent row and the content field of the community report editor.
@Composable
private fun RowScope.CategoryOptionText(target: String, label: String, state: State<JsonObject>) {
    // The selected category gets a check prefix; the others show the label alone.
    val selected = state.value.string("category") == target
    Text("${if (selected) "✓ " else ""}$label")
}

@Composable
private fun LazyItemScope.OccurredAtField(
    model: CommunityViewModel,
    state: State<JsonObject>
) {
    // isLenient = false makes out-of-range fields such as month 13 fail instead of rolling into
    // the next year.
    val dateFormat = remember {
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).apply { isLenient = false }
    }
    // Typed text wins while it is not blank; otherwise the stored occurredAt, or the current time,
    // is shown formatted.
    val occurredText = state.value.string("occurredText").ifBlank {
        dateFormat.format(Date(state.value["occurredAt"]?.asLong ?: System.currentTimeMillis()))
    }
    val invalid = state.value.flag("occurredInvalid")
    val onOccurredTextChange: (String) -> Unit = remember(dateFormat, this, model, state) {
        { text ->
            // Only a fully consumed parse counts as a valid time.
            val millis = runCatching {
                val pos = ParsePosition(0)
                // Example: text with a trailing "x" parses the date part, but pos.index stops
                // before the "x", so takeIf yields null and the time counts as invalid.
                dateFormat.parse(text, pos)?.takeIf { pos.index == text.length }?.time
            }.getOrNull()
            model.updateDraft(state.value.deepCopy().apply {
                addProperty("occurredText", text)
                // Times more than a minute in the future are rejected.
                addProperty("occurredInvalid", millis == null || millis <= 0L || millis > System.currentTimeMillis() + 60_000)
                // occurredAt changes only when a parse succeeded, so unparsable text keeps the
                // last parsed time in the draft.
                millis?.let { addProperty("occurredAt", it) }
            })
        }
    }
    OutlinedTextField(
        value = occurredText,
        onValueChange = onOccurredTextChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("발생 시각 (yyyy-MM-dd HH:mm)") },
        isError = invalid
    )
}

@Composable
private fun LazyItemScope.DiagnosticPreview(state: State<JsonObject>) {
    // The diagnostic object is shown as raw JSON text; with none attached, the fallback word is
    // shown.
    val preview = state.value.getAsJsonObject("diagnostic")?.toString() ?: "없음"
    Text("첨부 정보 미리보기\n$preview", style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun LazyItemScope.DiagnosticConsentRow(
    model: CommunityViewModel,
    state: State<JsonObject>
) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The checkbox reads the draft's consent flag, and each change writes a new draft copy
        // through updateDraft.
        val checked = state.value.flag("diagnosticConsent")
        val onDiagnosticConsentChange: (Boolean) -> Unit = remember(model, state) {
            { value ->
                model.updateDraft(state.value.deepCopy().apply {
                    addProperty("diagnosticConsent", value)
                })
            }
        }
        Checkbox(
            checked = checked,
            onCheckedChange = onDiagnosticConsentChange
        )
        Text("위 최소 진단정보를 이 신고에 첨부")
    }
}

@Composable
private fun LazyItemScope.ContentField(
    key: String,
    model: CommunityViewModel,
    state: State<JsonObject>,
    report: Boolean,
    consult: Boolean,
    category: String
) {
    val value = state.value.string(key)
    val onReportContentChange: (String) -> Unit = remember(model, state, key, report, consult, category) {
        { raw ->
            val limit = if (report) 3000 else if (consult || category.contains("comment")) 1000 else 6000
            // Pasting beyond the cap is cut with take, not rejected.
            communityEditorChange(model, state, key, raw.take(limit))
        }
    }
    OutlinedTextField(
        value = value,
        onValueChange = onReportContentChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(if (consult) "신고 이유" else "내용") },
        minLines = 5
    )
}

@Composable
private fun RowScope.reportButtonLabel(reportMode: Boolean, diagnosticMode: Boolean) {
    // Both report and diagnostic modes use the send-report label; other drafts use the publish
    // label.
    Text(if (reportMode || diagnosticMode) "신고 보내기" else "게시")
}

@Composable
private fun submitButtonItem(
    rulesText: String,
    reportMode: Boolean,
    errorMode: Boolean,
    draft: JsonObject,
    model: CommunityViewModel,
    onClose: () -> Unit,
    state: CommunityState,
) {
    // Submitting needs an idle model, a valid time, non-blank text in the field named by
    // rulesText, and either report/error mode or accepted rules.
    val ready = !state.busy &&
        !draft.flag("occurredInvalid") &&
        draft.string(rulesText).isNotBlank() &&
        (reportMode || errorMode || draft.flag("rulesAccepted"))
    Button(
        // A report sent without diagnostic consent carries an empty diagnostic object.
        { if (reportMode && !draft.flag("diagnosticConsent")) model.updateDraft(draft.deepCopy().also { it.add("diagnostic", JsonObject()) }); model.submitDraft(onClose) },
        Modifier.fillMaxWidth().heightIn(min = 48.dp),
        enabled = ready,
    ) {
        // The label is chosen by reportMode and errorMode, matching the modes that skip the rules
        // checkbox.
        reportButtonLabel(reportMode, errorMode)
    }
}

@Composable
private fun rulesAcceptedItem(draft: JsonObject, model: CommunityViewModel) {
    // The text is shown next to the checkbox; checking it sets rulesAccepted, which normal posts
    // need before submit.
    val rulesText = "개인정보·광고·사기성 글 금지 규칙을 확인했습니다."
    Row(verticalAlignment = Alignment.Top) {
        Checkbox(
            checked = draft.flag("rulesAccepted"),
            onCheckedChange = { checked ->
                model.updateDraft(draft.deepCopy().also { it.addProperty("rulesAccepted", checked) })
            },
        )
        Text(rulesText)
    }
}

@Composable
private fun PlazaRefreshItem(
    model: CommunityViewModel,
    query: MutableState<String>,
    type: MutableState<String>,
    tag: MutableState<String>,
    sort: MutableState<String>,
    state: State<CommunityState>,
) {
    // The four holders are passed to load in the order query, type, tag, sort, followed by true.
    OutlinedButton(
        onClick = { model.load(query.value, type.value, tag.value, sort.value, true) },
        enabled = !state.value.busy,
    ) { Text("새로고침") }
}

@Composable
private fun PlazaDetailHeaderItem(
    post: JsonObject,
    onBack: () -> Unit,
) {
    // The back button runs onBack, which in feedItems leaves the detail with scroll restore.
    TextButton(onClick = onBack) { Text("목록으로") }
    Text(post.string("title"), style = MaterialTheme.typography.headlineSmall)
    Text(post.string("nickname"))
    Text(post.string("body"))
}

@Composable
private fun PlazaDetailMarkItem(
    model: CommunityViewModel,
    postId: Long,
    post: JsonObject,
    state: State<CommunityState>,
) {
    Row {
        // Own posts cannot be marked helpful.
        TextButton(
            onClick = {
                val command = command("mark", postId)
                command.addProperty("kind", "HELPFUL")
                command.addProperty("enabled", !post.flag("helpful"))
                model.action(command, postId)
            },
            enabled = !state.value.busy && !post.flag("mine"),
        ) { Text("도움됐어요 " + post.string("helpfulCount")) }
        // Bookmarks work the same way but stay enabled for own posts.
        TextButton(
            onClick = {
                val command = command("mark", postId)
                command.addProperty("kind", "BOOKMARK")
                command.addProperty("enabled", !post.flag("bookmarked"))
                model.action(command, postId)
            },
            enabled = !state.value.busy,
        ) { Text(if (post.flag("bookmarked")) "북마크 해제" else "북마크") }
    }
}

@Composable
private fun PlazaDetailActionsItem(
    model: CommunityViewModel,
    post: JsonObject,
    postId: Long,
    visible: MutableState<Boolean>,
) {
    // Uses the first overload with comment = false, so the post gets edit/delete or
    // request/report/block buttons.
    CommunityItemActions(model, post, false, postId) { visible.value = true }
}

@Composable
private fun PlazaCommentButtonItem(
    model: CommunityViewModel,
    postId: Long,
    visible: MutableState<Boolean>,
    state: State<CommunityState>,
) {
    Button(
        onClick = {
            val command = command("comment")
            command.addProperty("postId", postId)
            model.startDraft(command)
            visible.value = true
        },
        enabled = !state.value.busy,
    ) { Text("댓글 쓰기") }
}

// Stable list key for a comment row.
private fun commentKey(item: JsonObject): Any = item.get("id").asLong

@Composable
private fun PlazaMoreItem(
    state: State<CommunityState>,
    onMore: () -> Unit,
) {
    // Disabled while busy, so a second page of comments is not requested during a load.
    TextButton(onClick = onMore, enabled = !state.value.busy) { Text("더 보기") }
}
