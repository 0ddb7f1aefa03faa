/*
 * Holds fixed composable lambdas for a live-test panel, each rendering one Korean label as Text,
 * plus one lambda that shows the reviewed share text from LiveTestRuntime. Because they live in an
 * object, each lambda is created once and every caller passes that same instance.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.livetest.LiveTestRuntime

internal object ComposableSingletons {
    object LiveTestPanelKt {
        /**
         * The RowScope receiver matches the content slot of Material3 buttons; the label itself
         * does not use the receiver.
         */
        internal val startButton: @Composable (RowScope.() -> Unit) = { Text("판독 테스트 시작") }
        internal val stopButton: @Composable (RowScope.() -> Unit) = { Text("중지") }
        internal val extendButton: @Composable (RowScope.() -> Unit) = { Text("5분 연장") }
        internal val resultsTitle: @Composable (RowScope.() -> Unit) = { Text("현재 결과 / 시험 후보") }
        internal val returnToNormalButton: @Composable (RowScope.() -> Unit) = { Text("정상 업무 모드로 복귀") }
        internal val reviewBeforeShareButton: @Composable (RowScope.() -> Unit) = { Text("공유 전 검토") }
        internal val deleteTestDataButton: @Composable (RowScope.() -> Unit) = { Text("시험 자료 삭제") }
        internal val closeResultsButton: @Composable (RowScope.() -> Unit) = { Text("시험 결과 닫기") }
        /**
         * Reads LiveTestRuntime.reviewedShare() on each composition. An empty result falls back to
         * a placeholder label. Height is capped at 350 dp, and the scroll state is remembered, so
         * long text scrolls in place instead of growing the layout.
         */
        internal val reviewedShareText: @Composable () -> Unit = {
            val shareText = LiveTestRuntime.reviewedShare()
            Text(
                text = shareText.ifEmpty { "보관된 정제 결과 없음" },
                modifier = Modifier.heightIn(max = 350.dp).verticalScroll(rememberScrollState()),
            )
        }
        /**
         * Typed as plain () -> Unit rather than a RowScope lambda, so it fits slots with no row
         * receiver, such as a title.
         */
        internal val reviewedShareTitle: @Composable () -> Unit = { Text("정제된 공유 자료 검토") }
        internal val shareAfterReviewButton: @Composable (RowScope.() -> Unit) = { Text("검토 후 공유") }
        internal val closeButton: @Composable (RowScope.() -> Unit) = { Text("닫기") }
        internal val previewButton: @Composable (RowScope.() -> Unit) = { Text("시험 업체·평가 미리보기") }
        internal val closePreviewButton: @Composable (RowScope.() -> Unit) = { Text("미리보기 닫기") }
        internal val reviewedNodeRelations: @Composable (RowScope.() -> Unit) = { Text("정제된 노드 관계") }
        internal val replayLostResponseButton: @Composable (RowScope.() -> Unit) = { Text("다음 시험 저장 응답 유실 재현") }
    }
}
