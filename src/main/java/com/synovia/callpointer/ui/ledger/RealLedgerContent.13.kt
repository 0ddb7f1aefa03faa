package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerSourceApp

// Field and action items of the ledger draft form.
private fun LazyListScope.ledgerDraftFormItems(
    timeLabelState: MutableState<String>,
    timeState: MutableState<String>,
    amountState: MutableState<String>,
    salesState: MutableState<String>,
    feeState: MutableState<String>,
    profitState: MutableState<String>,
    sourceAppState: MutableState<LedgerSourceApp>,
    confirmedProfit: Long?,
    enabled: Boolean,
    saveAllowed: Boolean,
    inputValid: Boolean,
    draft: LedgerEditDraft?,
    saveLabel: String,
    extraContent: @Composable () -> Unit,
    onCancel: () -> Unit,
    onSave: (LedgerEditDraft) -> Unit,
) {
    item {
        OutlinedTextField(
            value = timeState.value,
            // A time such as "21:35" is at most five characters long.
            onValueChange = { timeState.value = it.take(5) },
            label = { Text("${timeLabelState.value} · 예: 21:35") },
            enabled = enabled,
        )
    }
    item { MoneyField("표시 금액", amountState.value, { amountState.value = it }, enabled) }
    // Caller-supplied content sits between the amount and sales fields; the order of these items
    // is the on-screen order.
    item { extraContent() }
    item { MoneyField("매출 (비어 있어도 됨)", salesState.value, { salesState.value = it }, enabled) }
    item { MoneyField("수수료 (비어 있어도 됨)", feeState.value, { feeState.value = it }, enabled) }
    item {
        // For these apps the profit confirmed by the user is stored instead of an editable field.
        if (sourceAppState.value in setOf(LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO)) {
            Text("저장 기준: 사용자가 확인한 실수익 · " + nullableMoney(confirmedProfit))
        } else {
            MoneyField("순익 (비어 있으면 앱 정책만 적용)", profitState.value, { profitState.value = it }, enabled)
        }
    }
    item {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Cancel depends only on enabled, so it stays usable when the input is invalid or
            // saving is not allowed.
            OutlinedButton(
                onClick = onCancel,
                modifier = Modifier.weight(1f),
                enabled = enabled,
            ) {
                Text("취소")
            }
            Button(
                onClick = { draft?.let { onSave(it) } },
                modifier = Modifier.weight(1f),
                enabled = enabled && saveAllowed && inputValid,
            ) {
                Text(saveLabel)
            }
        }
    }
}
