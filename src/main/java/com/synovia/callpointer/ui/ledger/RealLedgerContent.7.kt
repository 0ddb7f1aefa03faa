package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay
import com.synovia.callpointer.domain.ledger.LedgerDatePolicy
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntryCallType
import com.synovia.callpointer.domain.ledger.LedgerEntryStatus
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import java.time.Instant
import java.time.ZoneId

// Draws a ledger entry card: a flow of summary labels, the amount lines,
// an optional duplicate warning, a divider, and the action buttons.
@Composable
private fun LedgerEntryRow(
    entry: LedgerEntry,
    isLocked: Boolean,
    canConfirm: Boolean,
    warningEnabled: Boolean,
    onEdit: () -> Unit,
    onVoid: () -> Unit,
    onConfirm: () -> Unit
) {
    val confirmed = entry.status == LedgerEntryStatus.CONFIRMED
    val statusLabel = if (confirmed) "확정" else "확인 필요"
    val colors = CardDefaults.outlinedCardColors(
        containerColor = if (confirmed) Color(0xFFFFFDF7) else MaterialTheme.colorScheme.surface
    )
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = colors,
        border = BorderStroke(if (confirmed) 2.dp else 1.dp, if (confirmed) Color(0xFFB8895D) else MaterialTheme.colorScheme.outline)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            FlowRow(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    "${entry.sourceApp.label()} · ${entry.callType.label()} · ${LedgerDatePolicy.at(entry.completedAt)} ${clock(entry.completedAt)} 완료",
                    fontWeight = FontWeight.SemiBold
                )
                // The business day comes from a different helper than the date above, so it is
                // shown separately.
                Text("${LedgerBusinessDay.at(entry.completedAt)} 업무일", style = MaterialTheme.typography.bodySmall)
                AssistChip(
                    onClick = {},
                    label = { Text(statusLabel) },
                    leadingIcon = { Icon(if (confirmed) Icons.Outlined.CheckCircle else Icons.Outlined.WarningAmber, null) },
                )
            }
            Text(route(entry.departureSummary, entry.destinationSummary))
            Text("표시 ${nullableMoney(entry.displayedAmount)} · 매출 ${nullableMoney(entry.grossAmount)}")
            Text("수수료 ${nullableMoney(entry.feeAmount)} · 순익 ${nullableMoney(entry.netAmount)}")
            // The warning depends only on potentialDuplicate being set, whatever the entry's
            // status.
            if (entry.potentialDuplicate != null) {
                Text("비슷한 자동감지/직접입력 콜이 있습니다. 두 항목을 확인해주세요.", color = MaterialTheme.colorScheme.error)
            }
            HorizontalDivider()
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Void stays enabled for confirmed entries and is disabled only when the ledger is
                // locked or the entry is already VOIDED.
                OutlinedButton(onClick = onVoid, enabled = !isLocked && entry.status != LedgerEntryStatus.VOIDED, modifier = Modifier.weight(1f)) {
                    Text("취소")
                }
                FilledTonalButton(
                    onClick = onConfirm,
                    enabled = !isLocked && !confirmed && entry.status == LedgerEntryStatus.DETECTED,
                    modifier = Modifier.weight(1f).testTag("confirm-ledger-${entry.id}")
                ) {
                    Icon(Icons.Outlined.CheckCircle, null)
                    Spacer(Modifier.width(4.dp))
                    Text(if (confirmed) "확정됨" else "확정하기")
                }
            }
        }
    }
}

/**
 * The exhaustive when means adding a source app will not compile until it gets a label here.
 */
private fun LedgerSourceApp.label(): String = when (this) {
    LedgerSourceApp.KAKAO_T -> "카카오T"
    LedgerSourceApp.TADA -> "타다"
    LedgerSourceApp.MANUAL -> "직접입력"
    LedgerSourceApp.MANUAL_OCR -> "문자 OCR"
}

private fun LedgerEntryCallType.label(): String = when (this) {
    LedgerEntryCallType.REAL -> "실제콜"
    LedgerEntryCallType.FAKE -> "직접입력"
    LedgerEntryCallType.FAKE_SKIP -> "스킵데이터"
}

/**
 * A missing amount reads "입력필요" rather than zero. 15000 becomes "15000원" with no grouping
 * separators.
 */
private fun nullableMoney(value: Long?): String = value?.let { "${it}원" } ?: "입력필요"

/**
 * Uses the device time zone, and LocalTime.toString drops zero seconds, so 14:05:00 shows as
 * "14:05" but 14:05:30.250 shows as "14:05:30.250".
 */
private fun clock(value: Long): String = Instant.ofEpochMilli(value).atZone(ZoneId.systemDefault()).toLocalTime().toString()

/**
 * A null end becomes blank, so (null, "강남") renders " → 강남".
 */
private fun route(departure: String?, destination: String?): String = "${departure.orEmpty()} → ${destination.orEmpty()}"
