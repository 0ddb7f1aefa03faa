package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** 문제 신고 진입 버튼 문구입니다. */
val reportOptionLabel: @Composable RowScope.() -> Unit = { Text("문제 신고 · 비공개") }

val myReportLookupLabel: @Composable RowScope.() -> Unit = { Text("내 문제 신고 조회") }

/** 닫기 버튼 문구입니다. */
val closeLabel: @Composable RowScope.() -> Unit = { Text("닫기") }

/** 새로고침 버튼 문구입니다. */
val refreshLabel: @Composable RowScope.() -> Unit = { Text("새로고침") }

/**
 * Delete-report button label; the RowScope receiver lets it be passed directly as a Material3
 * button's content.
 */
val deleteReportLabel: @Composable RowScope.() -> Unit = { Text("이 신고 삭제") }

/**
 * No RowScope receiver, so it fits plain composable slots such as a dialog title.
 */
val deleteConfirmQuestion: @Composable () -> Unit = { Text("신고를 삭제하시겠어요?") }

val deleteConfirmBody: @Composable () -> Unit = {
    Text("이 신고 내용과 첨부 진단을 삭제합니다. 업무 기록에는 영향이 없습니다.")
}

val cancelLabel: @Composable RowScope.() -> Unit = { Text("취소") }

val deleteLabel: @Composable RowScope.() -> Unit = { Text("삭제") }
