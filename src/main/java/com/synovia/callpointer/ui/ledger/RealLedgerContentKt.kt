/*
 * Adds six items to a lazy list that make up the ledger draft form, one per input group. Each
 * input reads and writes a MutableState passed in by the caller, through helper functions, so the
 * state lives outside this composable. manualEntryEnabled gates every input, while draftUnlocked
 * also locks the source-app chips.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.LedgerEntryCallType
import com.synovia.callpointer.domain.ledger.LedgerSourceApp

// Draft form rows: source app and call type chips, then the memo, detail, subject and amount fields.
internal fun LazyListScope.DraftSourceSection(
    sourceApp: MutableState<LedgerSourceApp>,
    callType: MutableState<LedgerEntryCallType>,
    subject: MutableState<String>,
    amount: MutableState<String>,
    amountValue: Long?,
    amountSupport: MutableState<String>,
    memo: MutableState<String>,
    detail: MutableState<String>,
    manualEntryEnabled: Boolean,
    draftUnlocked: Boolean,
) {
    item {
        Text("수신 앱")
        FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The first three LedgerSourceApp entries get no chip, so they can never be picked
            // here. These chips are also disabled once draftUnlocked is true.
            LedgerSourceApp.entries.drop(3).forEach { app ->
                FilterChip(
                    selected = selectedApp(sourceApp) == app,
                    onClick = { setSelectedApp(sourceApp, app) },
                    label = { Text(label(app)) },
                    enabled = manualEntryEnabled && !draftUnlocked,
                )
            }
        }
    }

    // Every call type gets a chip. Because only manualEntryEnabled gates them, the call type can
    // still change after the draft is unlocked.
    item {
        Text("콜 유형")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            LedgerEntryCallType.entries.forEach { type ->
                FilterChip(
                    selected = selectedType(callType) == type,
                    onClick = { setSelectedType(callType, type) },
                    label = { Text(label(type)) },
                    enabled = manualEntryEnabled,
                )
            }
        }
    }

    item {
        // Input is cut to 160 characters before it is stored, so pasting 200 characters keeps the
        // first 160.
        OutlinedTextField(
            value = memo(memo),
            onValueChange = { setMemo(memo, it.take(160)) },
            modifier = Modifier.fillMaxWidth(),
            enabled = manualEntryEnabled,
            label = { Text("메모") },
        )
    }
    item {
        OutlinedTextField(
            value = detail(detail),
            onValueChange = { setDetail(detail, it.take(160)) },
            modifier = Modifier.fillMaxWidth(),
            enabled = manualEntryEnabled,
            label = { Text("상세") },
        )
    }
    item {
        // Unlike memo and detail, the subject is passed on without a length cap.
        OutlinedTextField(
            value = subject(subject),
            onValueChange = { setSubject(subject, it) },
            enabled = manualEntryEnabled,
            label = { Text("제목") },
        )
    }
    item {
        // The error state comes from the caller's amountValue, not from this field's text. A null
        // amountValue marks the field as an error even while its text is still shown.
        OutlinedTextField(
            value = amount(amount),
            onValueChange = { onAmountChange(amount, it) },
            modifier = Modifier.fillMaxWidth(),
            enabled = manualEntryEnabled,
            label = { Text("금액") },
            supportingText = { amountSupportingText(amountSupport) },
            isError = amountValue == null,
            singleLine = true,
        )
    }
}
