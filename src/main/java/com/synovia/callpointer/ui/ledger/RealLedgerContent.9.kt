package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.LedgerDatePolicy
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualPaymentContext
import com.synovia.callpointer.domain.ledger.ManualSaveReview
import java.util.UUID

@Composable
private fun ManualCancelButton(
    showReviewExitConfirm: MutableState<Boolean>
) {
    // This only closes the exit confirmation. The editor and the pending review stay as they are.
    TextButton(
        onClick = { showReviewExitConfirm.value = false }
    ) {
        Text("취소")
    }
}

/**
 * rememberSaveable keeps the first timestamp across recomposition and state restoration, so the
 * suggested time does not drift.
 */
@Composable
private fun rememberManualEditorOpenedAt(): Long = rememberSaveable { System.currentTimeMillis() }

/**
 * The id survives recreation, so repeated submits of one manual entry carry the same draftId.
 */
@Composable
private fun rememberManualDraftId(): String = rememberSaveable { UUID.randomUUID().toString() }

/**
 * Any dismissal while dismissAllowed is false is dropped, not deferred.
 */
private fun dismissManualEditor(onDismiss: () -> Unit, dismissAllowed: State<Boolean>) {
    if (dismissAllowed.value) {
        onDismiss()
    }
}

@OptIn(ExperimentalMaterial3Api::class)
private fun confirmManualSheetChange(
    review: State<ManualSaveReview?>,
    dismissAllowed: State<Boolean>,
    showReviewExitConfirm: MutableState<Boolean>,
    value: SheetValue
): Boolean {
    // While a review is pending the sheet never hides by itself; it asks for confirmation instead.
    if (value == SheetValue.Hidden && review.value != null) {
        // When dismissal is blocked, the hide is refused without showing the confirmation either.
        if (dismissAllowed.value) {
            showReviewExitConfirm.value = true
        }
        // Vetoing the change keeps the sheet open. The confirmation dialog decides whether it
        // really closes.
        return false
    }
    // Expand and partial transitions always pass. Only hiding is gated by dismissAllowed.
    return dismissAllowed.value || value != SheetValue.Hidden
}

@Composable
private fun ColumnScope.ManualLedgerEditorSheet(
    draft: ManualLedgerDraft?,
    paymentFactsConfirmed: Boolean,
    review: ManualSaveReview?,
    nowEpochMillis: Long,
    inputEnabled: Boolean,
    onCancel: () -> Unit,
    onSubmit: (ManualLedgerDraft) -> Unit,
    draftId: String,
    paymentContext: ManualPaymentContext,
    reviewCompleted: MutableState<Boolean>,
    showPaymentChoices: Boolean,
    checkedAmountUnit: MutableState<String>,
    checkedPaymentType: MutableState<String>,
    checkedPointUse: MutableState<String>,
    reviewText: String,
    onReviewCancel: () -> Unit,
    onReviewReplace: () -> Unit
) {
    val title = if (draft != null) {
        "배정 후보 검토 · 사용자 완료 확인"
    } else {
        "운행 직접 입력"
    }
    val isExternalDraft = draft != null
    // An external draft also needs the user's completion checkbox. Both kinds need confirmed
    // payment facts.
    val canSave = (draft == null || reviewCompleted.value) && paymentFactsConfirmed
    // Values already submitted for review win over the draft. A fresh LOGI entry stamped now is
    // used only when neither exists.
    val currentValues = review?.submitted?.values
        ?: draft?.values
        ?: LedgerEditDraft(LedgerSourceApp.LOGI, completedAt = nowEpochMillis)
    val completedAtText = LedgerDatePolicy.at(
        (review?.submitted?.values ?: draft?.values)?.completedAt ?: nowEpochMillis
    )
    // The completion time is frozen once a review is pending, matching the locked chips below.
    val dateEditable = inputEnabled && review == null
    LedgerDraftForm(
        title,
        review == null,
        isExternalDraft,
        canSave,
        {
            if (draft != null) {
                draft.locationNotice?.let { Text(it) }
                Text("외부 앱 완료 감지가 아닙니다. 실제 완료일시를 확인해주세요. 최초 시간은 현재시각 입력 제안입니다.")
                Row(verticalAlignment = Alignment.Top) {
                    Checkbox(
                        checked = reviewCompleted.value,
                        onCheckedChange = { reviewCompleted.value = it },
                        enabled = inputEnabled
                    )
                    Text("실제 완료한 운행이며 완료시각·금액을 확인했습니다")
                }
                if (showPaymentChoices) {
                    Text("금액 단위 · 결제방식 · 금액 의미는 서로 다릅니다")
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Options are compared as plain strings. A stored value outside this list
                        // leaves every chip unselected.
                        listOf("UNKNOWN", "WON", "THOUSAND_WON").forEach { option ->
                            FilterChip(
                                selected = checkedAmountUnit.value == option,
                                onClick = { checkedAmountUnit.value = option },
                                label = { Text(option) },
                                enabled = inputEnabled && review == null
                            )
                        }
                    }
                    // Two rows share one state, so the choice stays single-select across both
                    // rows.
                    listOf(listOf("UNKNOWN", "CASH", "CARD"), listOf("POINT", "MIXED")).forEach { options ->
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            options.forEach { option ->
                                FilterChip(
                                    selected = checkedPaymentType.value == option,
                                    onClick = { checkedPaymentType.value = option },
                                    label = { Text(option) },
                                    enabled = inputEnabled && review == null
                                )
                            }
                        }
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf("UNKNOWN", "USED", "EARNED").forEach { option ->
                            FilterChip(
                                selected = checkedPointUse.value == option,
                                onClick = { checkedPointUse.value = option },
                                label = { Text(option) },
                                enabled = inputEnabled && review == null
                            )
                        }
                    }
                    // Review stays reachable here. Only saving is blocked until payment facts are
                    // confirmed.
                    if (!paymentFactsConfirmed) {
                        Text(
                            "검토는 가능하지만 저장에는 확인된 실수익·결제방식이 필요합니다. 총요금을 실수익으로 바꾸어 적지 마세요.",
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        },
        currentValues,
        completedAtText,
        dateEditable,
        "추가하고 확정",
        true,
        onCancel,
        { values ->
            onSubmit(
                draft?.copy(values = values)
                    ?: ManualLedgerDraft(id = draftId, values = values, paymentContext = paymentContext)
            )
        }
    ) {
        Text(reviewText)
        // The cancel and replace actions exist only while a review is pending.
        if (review != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(
                    onClick = onReviewCancel,
                    enabled = inputEnabled
                ) { Text("취소") }
                Button(
                    onClick = onReviewReplace,
                    enabled = inputEnabled
                ) { Text("자동저장 내역 치환") }
            }
        }
    }
}
