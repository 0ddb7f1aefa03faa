package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerSourceApp

/**
 * A null amount shows as empty text, and parseAmount turns blank text back into null, so an absent
 * amount survives an edit. For example, null becomes "" and then null again, while 1500 becomes
 * "1500" and then 1500.
 */
private fun displayedAmountState(draft: LedgerEditDraft) = mutableStateOf(draft.displayedAmount?.toString().orEmpty())

private fun displayedAmountText(state: MutableState<String>): String = state.value

private fun grossAmountState(draft: LedgerEditDraft) = mutableStateOf(draft.grossAmount?.toString().orEmpty())

private fun grossAmountText(state: MutableState<String>): String = state.value

private fun feeAmountState(draft: LedgerEditDraft) = mutableStateOf(draft.feeAmount?.toString().orEmpty())

private fun feeAmountText(state: MutableState<String>): String = state.value

private fun netAmountState(draft: LedgerEditDraft) = mutableStateOf(draft.netAmount?.toString().orEmpty())

private fun netAmountText(state: MutableState<String>): String = state.value

/**
 * A missing summary shows as empty text rather than failing.
 */
private fun departureSummaryState(draft: LedgerEditDraft) = mutableStateOf(draft.departureSummary.orEmpty())

private fun departureSummaryText(state: MutableState<String>): String = state.value

private fun destinationSummaryState(draft: LedgerEditDraft) = mutableStateOf(draft.destinationSummary.orEmpty())

private fun destinationSummaryText(state: MutableState<String>): String = state.value

// Blank input means no amount; otherwise the trimmed text must parse as a Long.
private fun String.parseAmount(): Long? = trim().ifEmpty { null }?.toLongOrNull()

/**
 * Items are emitted in a fixed order. The fee, hint, spacer and extra items appear only under
 * their conditions, so the item count changes with showFee, showNet, showExtra and the selected
 * app.
 */
private fun LazyListScope.draftFormItems(
    showFee: Boolean,
    showNet: Boolean,
    showExtra: Boolean,
    summary: String,
    appState: MutableState<LedgerSourceApp>,
    enabled: Boolean,
    departureState: MutableState<String>,
    destinationState: MutableState<String>,
    grossState: MutableState<String>,
    feeState: MutableState<String>,
    feeAmount: Long?,
    feeText: MutableState<String>,
    netText: MutableState<String>,
    headerContent: @Composable () -> Unit,
    memoState: MutableState<String>,
    attachState: MutableState<String>,
    amountValue: Long?,
    amountText: MutableState<String>,
    onSave: () -> Unit,
    extraFlag: Boolean,
    draft: LedgerEditDraft,
    onDraftChange: (LedgerEditDraft) -> Unit,
    extraText: String,
    footerContent: @Composable () -> Unit,
) {
    item { Text(summary, style = MaterialTheme.typography.titleLarge) }
    item {
        Text("\uc571")
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Only the first three LedgerSourceApp entries, in declaration order, get chips here,
            // so reordering the enum changes which apps appear in this row.
            for (app in LedgerSourceApp.entries.take(3)) {
                val sel = selectedApp(appState) == app
                // Keyed on appState and the app's ordinal so each chip keeps the same click lambda
                // across recompositions.
                val onSel = remember(appState, app.ordinal) { { setSelectedApp(appState, app) } }
                // Chips are disabled whenever showFee is true, even when enabled is true, so the
                // app can't be changed from this row while the fee field is shown.
                FilterChip(selected = sel, onClick = onSel, label = { Text(label(app)) }, enabled = enabled && !showFee)
            }
        }
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            extraChipRow(appState, enabled, showFee, this)
        }
    }
    item { departureSection(departureState, enabled, this) }
    item { destinationSection(destinationState, enabled, this) }
    item { grossSection(grossState, enabled, this) }
    if (showFee) {
        item { feeSection(feeState, enabled, this) }
    }
    item { feeNetSection(feeAmount, feeText, enabled, feeState, this) }
    item { netSection(netText, enabled, this) }
    item { headerSection(headerContent, this) }
    item { memoSection(memoState, enabled, this) }
    item { attachSection(attachState, enabled, this) }
    item { amountSection(amountValue, amountText, enabled, appState, this) }
    // Only TMAP and KAKAO get the source hint item.
    if (selectedApp(appState) in setOf(LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO)) {
        item { ledgerSourceHintItem() }
    }
    if (!showNet) {
        item { ledgerSpacerItem() }
    }
    if (showExtra) {
        item { extraSection(onSave, enabled, showNet, extraFlag, draft, onDraftChange, extraText, this) }
    }
    item { footerSection(footerContent, this) }
}
