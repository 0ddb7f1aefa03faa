package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

@Composable
private fun WriteButton(
    model: CommunityViewModel,
    pending: State<JsonObject>,
    tab: MutableIntState,
    writing: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            val draft = readPendingCommand(pending)
            if (!draft.has("op")) {
                // A new post is started only when no command is pending, so an unfinished draft is
                // reopened as it was rather than replaced.
                val start = command("post")
                // Tab index 4 makes the post a JOURNAL; every other tab makes it FREE, matching
                // the button label below.
                start.addProperty(
                    "type",
                    if (readTabIndex(tab) == 4) "JOURNAL" else "FREE",
                )
                model.startDraft(start)
            }
            writeDialogVisible(writing, true)
        },
        modifier = Modifier,
        enabled = true,
    ) {
        Text(if (readTabIndex(tab) == 4) "일지 쓰기" else "글쓰기")
    }
}

@Composable
private fun MenuToggle(menuOpen: MutableState<Boolean>) {
    TextButton(
        onClick = { writeMenuOpen(menuOpen, !readMenuOpen(menuOpen)) },
        modifier = Modifier,
        enabled = true,
    ) {
        Text(if (readMenuOpen(menuOpen)) "검색·내 메뉴 닫기" else "검색·내 메뉴")
    }
}

@Composable
private fun SearchField1(search: MutableState<String>) {
    OutlinedTextField(
        value = readTextOne(search),
        onValueChange = { writeTextTwo(search, it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("검색어") },
    )
}

@Composable
private fun SearchField2(search: MutableState<String>) {
    OutlinedTextField(
        value = readTextFour(search),
        onValueChange = { writeTextFour(search, it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("태그") },
    )
}

@Composable
private fun ActionButtons(
    model: CommunityViewModel,
    mineQuery: MutableState<String>,
    tagFilter: MutableState<String>,
    placementFilter: MutableState<String>,
    excludedHashtags: MutableState<String>,
    writing: MutableState<Boolean>,
    uiState: State<CommunityState>,
) {
    Row(
        modifier = Modifier,
    ) {
        TextButton(
            onClick = {
                model.load(
                    readTextTwo(tagFilter),
                    readTextOne(mineQuery),
                    readTextThree(placementFilter),
                    readTextFour(excludedHashtags),
                )
            },
            modifier = Modifier,
            enabled = !readUiState(uiState).busy,
        ) {
            Text("새로고침")
        }
        // Unlike the write button, this does not check for a pending command before starting the
        // profile draft.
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
    tagFilter: MutableState<String>,
    model: CommunityViewModel,
    mineQuery: MutableState<String>,
    placementFilter: MutableState<String>,
    excludedHashtags: MutableState<String>,
    uiState: State<CommunityState>,
) {
    LazyRow(
        modifier = Modifier,
    ) {
        val tabs = listOf(
            "mine" to "내 글",
            "comments" to "내 댓글",
            "bookmarks" to "북마크",
            "blocks" to "차단 목록",
        )
        items(
            count = tabs.size,
            key = null,
            itemContent = { index ->
                val (op, label) = tabs[index]
                TextButton(
                    onClick = {
                        tagFilter.value = op
                        model.load(
                            readTextTwo(tagFilter),
                            readTextOne(mineQuery),
                            readTextThree(placementFilter),
                            readTextFour(excludedHashtags),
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
    Text(
        if (readTabIndex(selectedTab) == 3) {
            "아직 등록된 리포트가 없습니다"
        } else {
            "표시할 글이 없습니다."
        },
    )
}
