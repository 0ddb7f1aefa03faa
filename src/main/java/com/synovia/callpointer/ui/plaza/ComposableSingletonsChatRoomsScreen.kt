/*
 * Holds fixed Korean UI text and a loading bar as composable lambdas kept in vals, so each is
 * built once and the same instance is reused by the chat room screens. None of them capture state,
 * so they never need rebuilding. The receiver type decides where each one fits: LazyItemScope
 * lambdas go into lazy list items, RowScope lambdas into button content, and receiver-less ones
 * into plain composable slots.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Shared, non-capturing composable contents used by the chat room screens. */
internal object `ComposableSingletons$ChatRoomsScreenKt` {
    /**
     * Shown as a list item when there are no registered rooms.
     */
    internal val noRoomsText: @Composable LazyItemScope.() -> Unit = {
        Text("등록된 카톡방이 없습니다.")
    }

    internal val trendingRoomsTitle: @Composable LazyItemScope.() -> Unit = {
        Text("지금 뜨는 카톡방", style = MaterialTheme.typography.titleLarge)
    }

    /**
     * The RowScope receiver matches a button's content slot, so labels like this are passed as
     * button content.
     */
    internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("저장")
    }

    internal val removeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("등록 해제")
    }

    /**
     * Same "unregister" text as removeButtonLabel, but kept as its own instance for the confirming
     * button.
     */
    internal val removeConfirmButtonLabel: @Composable RowScope.() -> Unit = {
        Text("등록 해제")
    }

    internal val openRoomButtonLabel: @Composable RowScope.() -> Unit = {
        Text("방 열기")
    }

    internal val moreRankingButtonLabel: @Composable RowScope.() -> Unit = {
        Text("랭킹 더 보기")
    }

    /**
     * Has no receiver, so it fits a plain composable slot such as a dialog title, and is used
     * together with removeConfirmText.
     */
    internal val removeConfirmTitle: @Composable () -> Unit = {
        Text("등록을 해제할까요?")
    }

    internal val noFeaturedRoomsText: @Composable LazyItemScope.() -> Unit = {
        Text("아직 추천한 카톡방이 없습니다.")
    }

    internal val moreRegionalButtonLabel: @Composable RowScope.() -> Unit = {
        Text("지역 더 보기")
    }

    internal val discardDraftButtonLabel: @Composable RowScope.() -> Unit = {
        Text("입력 버리기")
    }

    internal val noRegionalRoomsText: @Composable LazyItemScope.() -> Unit = {
        Text("이 지역에 등록된 방이 없습니다.")
    }

    internal val rankingTitle: @Composable LazyItemScope.() -> Unit = {
        Text("카톡방 랭킹", style = MaterialTheme.typography.titleLarge)
    }

    internal val closeKeepDraftButtonLabel: @Composable RowScope.() -> Unit = {
        Text("닫기 · 입력 보관")
    }

    internal val refreshButtonLabel: @Composable RowScope.() -> Unit = {
        Text("새로고침")
    }

    /**
     * Spans the full item width and stays indeterminate because no progress value is passed.
     */
    internal val loadingBar: @Composable LazyItemScope.() -> Unit = {
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }

    internal val retrySameRequestButtonLabel: @Composable RowScope.() -> Unit = {
        Text("같은 요청 재시도")
    }

    internal val editButtonLabel: @Composable RowScope.() -> Unit = {
        Text("수정")
    }

    /**
     * Warns that invite links and descriptions are visible to members, so personal information
     * should not be entered.
     */
    internal val publicInfoNotice: @Composable LazyItemScope.() -> Unit = {
        Text("초대 링크와 소개는 회원에게 공개됩니다. 개인정보는 적지 마세요.")
    }

    /**
     * States that unregistering also removes the room from the featured and ranking lists.
     */
    internal val removeConfirmText: @Composable () -> Unit = {
        Text("추천과 랭킹 목록에서도 제외됩니다.")
    }

    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("취소")
    }
}
