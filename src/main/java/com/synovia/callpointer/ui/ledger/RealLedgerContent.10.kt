package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.ManualField
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualPaymentContext
import com.synovia.callpointer.domain.ledger.ManualSaveReview

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.AmountModeChips(
    state: MutableState<String>,
    editable: Boolean,
    review: ManualSaveReview?
) {
    // Chips are disabled while a review is pending, so the compared input cannot change before the
    // user confirms or keeps the existing record.
    listOf("UNKNOWN", "GROSS", "NET").forEach { mode ->
        FilterChip(
            selected = amountModeOf(state) == mode,
            enabled = editable && review == null,
            onClick = { setAmountMode(state, mode) },
            label = {
                Text(
                text = when (mode) {
                    "GROSS" -> "총요금"
                    "NET" -> "실수익"
                    else -> "미확인"
                }
            )
            }
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.PaymentUnitChips(
    state: MutableState<String>,
    editable: Boolean,
    review: ManualSaveReview?
) {
    listOf("원", "P").forEach { unit ->
        FilterChip(
            selected = unitOf(state) == unit,
            enabled = editable && review == null,
            onClick = { setUnit(state, unit) },
            label = { Text(text = unit) }
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.PaymentMethodChips(
    methods: List<String>,
    state: MutableState<String>,
    editable: Boolean,
    review: ManualSaveReview?
) {
    // Any method without a label here shows as "미확인".
    methods.forEach { method ->
        FilterChip(
            selected = paymentMethodOf(state) == method,
            enabled = editable && review == null,
            onClick = { setPaymentMethod(state, method) },
            label = {
                Text(
                    text = when (method) {
                        "CASH" -> "현금"
                        "CARD" -> "카드"
                        "POINT" -> "포인트"
                        "MIXED" -> "복합"
                        else -> "미확인"
                    }
                )
            }
        )
    }
}

private fun submitManualDraft(
    onSave: (ManualLedgerDraft) -> Unit,
    draft: ManualLedgerDraft?,
    fallbackId: String,
    context: ManualPaymentContext,
    values: LedgerEditDraft
) {
    // clientRequestId reuses the draft's ID when there is one, so submitting again after a review
    // keeps the same request ID; fallbackId is used only when there is no draft. confirm is always
    // true: a manual entry is saved as a user-confirmed record.
    onSave(
        ManualLedgerDraft(
            clientRequestId = draft?.clientRequestId ?: fallbackId,
            values = values,
            confirm = true,
            paymentContext = context
        )
    )
}

@Composable
private fun ManualSaveReviewSummary(
    title: String?,
    review: ManualSaveReview?,
    onConfirm: () -> Unit,
    editable: Boolean,
    onKeepExisting: () -> Unit
) {
    if (title != null) {
        Text(title, color = MaterialTheme.colorScheme.primary)
    }
    // Lists differing fields, then fields the returned record could not supply. For a missing
    // field, the stored side shows "확인 불가" instead of a value.
    review?.let { saveReview ->
        (saveReview.comparison.differences + saveReview.comparison.missing).forEach { field ->
            val missing = saveReview.comparison.missing.contains(field)
            // CONFIRM is not a value field: the submitted side comes from the draft's confirm flag
            // and the stored side from the entry status.
            val submitted = if (field == ManualField.CONFIRM) {
                if (saveReview.submitted.confirm) "확정" else "미확정"
            } else {
                manualValue(saveReview.submitted.values, field)
            }
            val existing = when {
                missing -> "확인 불가"
                field == ManualField.CONFIRM -> if (saveReview.receipt.entry.status.isConfirmed()) "확정" else "미확정"
                else -> manualValue(saveReview.receipt.entry.editable(), field)
            }
            Text("${field.label}: 반환 $existing / 이번 입력 $submitted")
        }
        Text("차이가 확인된 항목만 기존 기록 수정에 연결합니다. 입력을 버리려면 저장된 값 유지를 선택해주세요.")
    }
        ?: Text("직접 입력은 사용자 확정 기록으로 저장되며 합계에 반영됩니다.", style = MaterialTheme.typography.bodySmall)
    if (review != null) {
        Button(onClick = onConfirm, enabled = editable) { Text("기존 기록 수정") }
        OutlinedButton(onClick = onKeepExisting, enabled = editable) { Text("저장된 값 유지") }
    }
}
