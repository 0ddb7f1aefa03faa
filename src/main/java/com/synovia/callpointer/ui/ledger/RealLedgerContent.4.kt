package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.LedgerDayTotals
import com.synovia.callpointer.domain.ledger.LedgerEntry

@Composable
fun TotalsSummaryItem(
    totals: LedgerDayTotals,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each amount goes with the count of confirmed calls that had that amount, plus the
            // full confirmed count, so a partial sum is not shown as complete.
            Text(
                text = "확정 매출 ${aggregateMoney(totals.confirmedGrossAmount, totals.grossKnownCount, totals.confirmedCount)}",
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = "확정 수수료 ${aggregateMoney(totals.confirmedFeeAmount, totals.feeKnownCount, totals.confirmedCount)} · " +
                    "순익 ${aggregateMoney(totals.confirmedNetAmount, totals.netKnownCount, totals.confirmedCount)}",
            )
            Text("확정 콜 ${totals.confirmedCount}건 · 미확정 ${totals.pendingCount}건")
            // The note appears only when some confirmed call lacks a gross or a net amount. A fee
            // shortfall alone never shows it.
            if (totals.confirmedCount > totals.grossKnownCount || totals.confirmedCount > totals.netKnownCount) {
                Text(
                    text = "금액 근거가 없는 항목은 해당 합계에서 제외됩니다.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
fun ActionRowItem(
    label: String,
    note: String?,
    busy: Boolean,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This emits two siblings, the row and an optional note, so their stacking depends on the
    // caller's layout.
    FlowRow(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.bodySmall)
        // Disabled while busy, so the action cannot be started again before it finishes.
        TextButton(onAction, enabled = !busy) { Text("후보 검토") }
    }
    note?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
}

@Composable
fun ManualEntryItem(busy: Boolean, onAdd: () -> Unit, modifier: Modifier = Modifier) {
    Button(
        onClick = onAdd,
        enabled = !busy,
        modifier = modifier.fillMaxWidth().testTag("manual-ledger-add"),
    ) { Text("직접 입력") }
    Text(
        "완료 감지가 지원되지 않는 앱도 직접 입력할 수 있습니다.",
        style = MaterialTheme.typography.bodySmall,
    )
}

private fun entryKey(entry: LedgerEntry): Any = entry.id
