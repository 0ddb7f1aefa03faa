/*
 * Holds the fixed pieces of composable content that the plaza screens pass into Compose slots:
 * Korean button labels, field labels, dialog texts, a loading bar and notices. Each property is a
 * lambda created once when the object is first used, so callers hand the same instance to Compose
 * on every recomposition. The receiver type says where each lambda fits: RowScope ones go into
 * row-shaped content such as button bodies, LazyItemScope ones go into lazy list items, and the
 * plain ones go into label or title slots.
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

/**
 * Internal, so only code in this module can reach these lambdas; none of them take parameters or
 * read state beyond MaterialTheme.
 */
internal object ComposableSingletons {
    internal val openCompanyInfoButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "업체정보 열기") }

    /**
     * Passes no progress value, so it draws the indeterminate, endlessly moving bar; fillMaxWidth
     * stretches it across the list item.
     */
    internal val loadingBar: @Composable LazyItemScope.() -> Unit = {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }

    internal val resumeSavedDraftButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "보관한 입력 이어쓰기") }

    internal val boardRulesNotice: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "회원 공개 게시판 · 개인정보·광고·사기성 글 금지",
            style = MaterialTheme.typography.bodySmall,
        )
    }

    /**
     * No receiver, so it fits slots typed as a plain composable lambda, such as a text field
     * label, but not a button body.
     */
    internal val titleContentSearchLabel: @Composable () -> Unit = { Text(text = "제목·내용 검색") }

    internal val tagSearchLabel: @Composable () -> Unit = { Text(text = "태그 검색 · 선택") }

    internal val searchRefreshButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "검색·새로고침") }

    internal val setNicknameButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "닉네임 설정") }

    internal val unblockButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "차단 해제") }

    internal val moreButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "더 보기") }

    internal val backToListButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "목록으로") }

    internal val writeCommentButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "댓글 쓰기") }

    internal val moreCommentsButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "댓글 더 보기") }

    internal val editButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "수정") }

    internal val deleteButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "삭제") }

    internal val reportButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "신고") }

    internal val blockAuthorButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "작성자 차단") }

    internal val reportAuthorButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "작성자 신고") }

    /**
     * deleteConfirmTitle and deleteConfirmText fit the title and text slots of a confirmation
     * dialog, paired with the confirm and cancel labels below.
     */
    internal val deleteConfirmTitle: @Composable () -> Unit = { Text(text = "삭제하시겠어요?") }

    internal val deleteConfirmText: @Composable () -> Unit = { Text(text = "작성한 내용이 목록에서 제외됩니다.") }

    /**
     * Same text as deleteButtonLabel, but a separate instance. Editing one label leaves the other
     * unchanged.
     */
    internal val deleteConfirmButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "삭제") }

    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "취소") }

    internal val closeButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "닫기") }

    internal val closeKeepDraftButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "닫기 · 입력 보관") }

    /**
     * The notice says a retry resends the first submitted content even if the fields below are
     * changed; the code here only shows this text.
     */
    internal val retryPendingNotice: @Composable LazyItemScope.() -> Unit = {
        Text(text = "이전 전송 결과를 확인 중입니다. 아래 입력을 바꿔도 재시도는 처음 제출한 내용으로만 진행합니다.")
    }

    internal val retrySameRequestButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "같은 요청 재시도") }

    internal val discardDraftButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "입력 버리기") }

    internal val nicknameFieldLabel: @Composable () -> Unit = { Text(text = "공개 닉네임 · 전화번호 사용 금지") }

    internal val saveNicknameButtonLabel: @Composable RowScope.() -> Unit = { Text(text = "닉네임 저장") }

    internal val titleFieldLabel: @Composable () -> Unit = { Text(text = "제목") }

    internal val tagsFieldLabel: @Composable () -> Unit = { Text(text = "태그 · 선택") }

    /**
     * The notice says photo attachment is not offered; this object holds text only and enforces
     * none of it.
     */
    internal val supportPrivacyNotice: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "본인과 지원 담당자만 볼 수 있습니다. 고객 주소·전화·토큰은 적지 마세요. 사진 첨부는 이번 버전에서 제공하지 않습니다.",
        )
    }

    /**
     * The date pattern is only part of the label text; nothing here parses or checks what the user
     * types.
     */
    internal val occurredAtFieldLabel: @Composable () -> Unit = { Text(text = "발생 시각 · yyyy-MM-dd HH:mm") }

    /**
     * The 90-day and 7-day periods are literal text, so changing them means editing this string.
     */
    internal val reportRetentionNotice: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "이 신고는 본인과 지정 운영 담당자만 확인합니다. 접수일부터 90일 보관하며, 진단 첨부는 별도 선택입니다. 초안은 기기에서 마지막 저장 후 7일이 지나 다음에 읽을 때 제거됩니다. 개인정보는 내용에 적지 마세요.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
