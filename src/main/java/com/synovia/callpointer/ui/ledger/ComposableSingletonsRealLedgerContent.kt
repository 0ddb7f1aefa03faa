/*
 * Holds fixed Compose fragments for the ledger screen as properties of one object: button labels,
 * icons, dialog titles and text, form field labels and a card body. Each lambda is created once
 * when the object initializes, so every use gets the same instance. Most are a single Korean Text.
 * A few put an icon, spacer and text in a row, and one stacks two lines in a padded column. The
 * receiver type of each property (RowScope, ColumnScope, LazyItemScope or none) decides which slot
 * it can fill. The only property that reads another is emptyDayCard, which reads
 * emptyDayCardContent.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared, non-capturing composable lambdas used by the ledger screen.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsRealLedgerContent {

    /**
     * An empty body, so any slot given this lambda draws nothing.
     */
    internal val emptyContent: @Composable () -> Unit = {
    }

    internal val candidateCaptureTitle: @Composable () -> Unit = {
            Text(text = "배정 후보 로컬 수집")
        }

    /**
     * The consent text says the collection is experimental and not yet checked in real work, so it
     * may misread assignments. It says the data stays on this device, that it does not detect
     * completion on its own, that the user must still save by hand, and that it is off by default
     * and separate from diagnostic upload consent.
     */
    internal val candidateCaptureConsentText: @Composable () -> Unit = {
            Text(text = "TMAP·콜마너·아이콘·카카오의 APK 기반 배정 추정 규칙과 LOGI D2/D3 확장 규칙을 시험합니다. 실업무 검증 전이며 오인식 가능성이 있어 확인이 필요합니다. 지역 요약·금액·결제 문맥·관측시각과 저장 연결을 이 기기에 보관합니다. 완료 자동감지가 아니며, 실제 완료 확인 후 직접 저장해야 합니다. 진단 업로드 동의와 별개이며 기본 OFF입니다.")
        }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, which is where these
     * label lambdas go.
     */
    internal val enableCaptureButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "안내 확인 · 수집 켜기")
        }

    internal val consentCancelButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "취소")
        }

    internal val shareTodayButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "기사광장에 오늘 기록 공유")
        }

    /**
     * The content description gives screen readers the spoken label "previous date", since the
     * icon has no visible text.
     */
    internal val previousDateIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "이전 날짜")
        }

    internal val nextDateIcon: @Composable () -> Unit = {
            Icon(imageVector = Icons.AutoMirrored.Outlined.ArrowForward, contentDescription = "다음 날짜")
        }

    internal val refreshButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "새로고침")
        }

    /**
     * The ColumnScope receiver lets this lambda be passed as Card content. The inner Column adds
     * 20dp padding and 6dp gaps between its lines.
     */
    internal val emptyDayCardContent: @Composable ColumnScope.() -> Unit = {
            Column(
                modifier = Modifier.padding(all = 20.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(text = "선택한 날짜에 운행 기록이 없습니다.", fontWeight = FontWeight.SemiBold)
                // Tells the user that detected completion candidates count toward totals only
                // after they confirm them.
                Text(text = "완료 감지 후보는 확인 후 합계에 반영됩니다.", style = MaterialTheme.typography.bodySmall)
            }
        }

    /**
     * This reuses `emptyDayCardContent` as the card body. Properties of an object initialize top to
     * bottom, so that lambda must stay declared above this one or it would still be null here.
     */
    internal val emptyDayCard: @Composable LazyItemScope.() -> Unit = {
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                content = emptyDayCardContent
            )
        }

    /**
     * The icon has a null content description because the Text next to it already carries the
     * meaning. The 8dp Spacer keeps the icon apart from the text.
     */
    internal val manualEntryButtonContent: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Outlined.Add, contentDescription = null)
            Spacer(modifier = Modifier.width(width = 8.dp))
            Text(text = "직접 입력")
        }

    internal val editButtonContent: @Composable RowScope.() -> Unit = {
            Icon(imageVector = Icons.Outlined.Edit, contentDescription = null)
            Spacer(modifier = Modifier.width(width = 4.dp))
            Text(text = "수정")
        }

    internal val excludeMisdetectedButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "잘못 감지됨 · 합계에서 제외")
        }

    internal val discardChangesTitle: @Composable () -> Unit = {
            Text(text = "변경 입력을 버릴까요?")
        }

    /**
     * Says that discarding keeps the saved entries the server returned and that nothing more is
     * saved.
     */
    internal val discardChangesText: @Composable () -> Unit = {
            Text(text = "이번 입력은 버리고 서버에서 반환된 저장 내역을 유지합니다. 추가 저장은 하지 않습니다.")
        }

    internal val keepSavedButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "저장된 값 유지")
        }

    internal val continueReviewButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "계속 확인")
        }

    internal val editSavedButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "저장된 내역 수정")
        }

    internal val keepSavedDiscardButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "저장된 값 유지 · 입력 버리기")
        }

    /**
     * Draws nothing, the same as emptyContent.
     */
    internal val secondEmptyContent: @Composable () -> Unit = {
    }

    internal val departureSummaryLabel: @Composable () -> Unit = {
            Text(text = "출발지 요약 (선택)")
        }

    internal val destinationSummaryLabel: @Composable () -> Unit = {
            Text(text = "도착지 요약 (선택)")
        }

    /**
     * The label states the expected date format, and the time label below states HH:mm.
     */
    internal val completedDateLabel: @Composable () -> Unit = {
            Text(text = "실제 완료 날짜 (yyyy-MM-dd)")
        }

    internal val completedTimeLabel: @Composable () -> Unit = {
            Text(text = "완료 시간 (HH:mm)")
        }

    /**
     * The LazyItemScope receiver means this notice is added as an item of a lazy list. It states
     * that displayed net income is used as net profit, without working back to gross and fee.
     */
    internal val netIncomeNotice: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = "카카오/TMAP 표시 실수익은 순익으로 사용하며 매출·수수료를 역산하지 않습니다.",
                style = MaterialTheme.typography.bodySmall
            )
        }

    /**
     * Shown in the theme's error color. It states the rule that gross must equal fee plus net when
     * all three are entered, for example 30000 = 6000 + 24000.
     */
    internal val invalidAmountsError: @Composable LazyItemScope.() -> Unit = {
            Text(text = "시간과 금액을 확인해주세요. 매출·수수료·순익을 모두 입력하면 매출=수수료+순익이어야 합니다.", color = MaterialTheme.colorScheme.error)
        }

    internal val formCancelButtonLabel: @Composable RowScope.() -> Unit = {
            Text(text = "취소")
        }
}
