package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntryStatus
import com.synovia.callpointer.domain.ledger.LedgerGoalProgress
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.LedgerTargets
import java.util.Locale

// Goal card content: daily and monthly targets measured against confirmed gross sales.
@Composable
private fun ColumnScope.LedgerOverviewPanelsContent(
    targets: LedgerTargets,
    overview: LedgerOverview?,
    progress: LedgerGoalProgress,
    monthlyProgress: LedgerGoalProgress
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("목표 진행률", style = MaterialTheme.typography.titleMedium)
        // The percent waits on overview, so it reads "확인 중" until overview loads, even though
        // progress is already present.
        Text("일 목표 ${money(targets.daily)} · ${overview?.let { goalPercent(progress.percent) } ?: "확인 중"}")
        // A null percent draws an empty bar, and values past 100% are clamped, e.g. 130.0 becomes
        // 1.3 and then 1.0.
        LinearProgressIndicator({ ((progress.percent ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f) }, Modifier.fillMaxWidth(), trackColor = MaterialTheme.colorScheme.primaryContainer)
        Text(
            overview?.let {
                "오늘 확정 매출 ${money(progress.confirmedGross)}${coverageSuffix(progress.confirmedCount, progress.grossKnownCount)}"
            } ?: "오늘 확정 매출 확인 중",
            style = MaterialTheme.typography.bodySmall
        )
        Text("월 목표 ${money(targets.monthly)} · ${overview?.let { goalPercent(monthlyProgress.percent) } ?: "확인 중"}")
        LinearProgressIndicator({ ((monthlyProgress.percent ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f) }, Modifier.fillMaxWidth(), trackColor = MaterialTheme.colorScheme.primaryContainer)
        Text(
            overview?.let {
                "이번 달 확정 매출 ${money(monthlyProgress.confirmedGross)}${coverageSuffix(monthlyProgress.confirmedCount, monthlyProgress.grossKnownCount)}"
            } ?: "이번 달 확정 매출 확인 중",
            style = MaterialTheme.typography.bodySmall
        )
        Text("달성률 기준: 확정된 수수료 차감 전 총매출", style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * A missing amount shows "미확인" rather than 0원, so an unknown amount never reads as zero.
 */
private fun Long?.ledgerMoneyOrEmpty(): String = if (this == null) "미확인" else money(this)

/**
 * Order matters: no confirmed entries reads as 0원 even though nothing is known, and a partial
 * total keeps the known sum but flags it. A null amount counts as 0 in both sum cases.
 */
private fun aggregateMoney(amount: Long?, knownCount: Int, confirmedCount: Int): String = when {
    confirmedCount == 0 -> money(0L)
    knownCount == 0 -> "미확인"
    knownCount < confirmedCount -> "${money(amount ?: 0L)} · 일부 미확인"
    else -> money(amount ?: 0L)
}

/**
 * Appears only when some confirmed entries lack a gross amount, e.g. 3 of 5 known gives " · 매출 확인
 * 3/5건".
 */
private fun coverageSuffix(confirmedCount: Int, knownCount: Int): String = if (knownCount < confirmedCount) " · 매출 확인 $knownCount/$confirmedCount건" else ""

/**
 * Locale.KOREA fixes the decimal separator to '.', e.g. 12.34 becomes "12.3%". Null means the
 * percent cannot be computed yet.
 */
private fun goalPercent(value: Double?): String = value?.let { "%.1f%%".format(Locale.KOREA, it) } ?: "산정 대기"

@Composable
private fun LedgerEntryRow(entry: LedgerEntry, saving: Boolean, onEdit: () -> Unit, onConfirm: () -> Unit) {
    val confirmed = entry.status.isConfirmed
    // This is an exhaustive when, so adding a status fails to compile until it gets a label here.
    val statusText = when (entry.status) {
        LedgerEntryStatus.DETECTED -> "미확정 · 자동감지"
        LedgerEntryStatus.CONFIRMED -> "확정됨 ✓"
        LedgerEntryStatus.MANUAL_DRAFT -> "직접입력 초안"
        LedgerEntryStatus.MANUAL_CONFIRMED -> "확정됨 ✓ · 직접입력"
        LedgerEntryStatus.VOIDED -> "합계 제외"
    }
    // The tag carries the entry id so UI tests can find a specific row.
    Card(Modifier.fillMaxWidth().testTag("ledger-entry-${entry.id}"), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both layouts show the same content; only the wide layout uses weight to push the
            // trailing item to the end.
            ResponsiveRow(
                wide = {
                    Text("${entry.refundLabel} ${entry.sourceLabel}", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    Text(statusText)
                },
                narrow = {
                    Text("${entry.refundLabel} ${entry.sourceLabel}", fontWeight = FontWeight.Bold)
                    Text(statusText)
                }
            )
            ResponsiveRow(
                wide = {
                    Text("표시 수수료 ${entry.grossAmount.ledgerMoneyOrEmpty()} / ${entry.feeBps / 100}%", Modifier.weight(1f))
                    Text("수익 ${entry.profitAmount.ledgerMoneyOrEmpty()}", fontWeight = FontWeight.Bold, color = Brand)
                },
                narrow = {
                    Text("표시 수수료 ${entry.grossAmount.ledgerMoneyOrEmpty()} / ${entry.feeBps / 100}%")
                    Text("수익 ${entry.profitAmount.ledgerMoneyOrEmpty()}", fontWeight = FontWeight.Bold, color = Brand)
                }
            )
            ResponsiveRow(
                wide = {
                    Column(Modifier.weight(1f)) {
                        Text("시작 ${entry.startedAtMillis.formatLedgerTime()} · 종료 ${entry.endedAtMillis.formatLedgerTime()}")
                        Text("수취 ${entry.receivedAmount?.let { "${LedgerMoneyFormat.format(it)}원" } ?: "미확인"}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    if (!confirmed) {
                        // Disabled while saving so edit and confirm cannot start a second request
                        // mid-save.
                        OutlinedButton(onEdit, enabled = !saving) { Text("수정") }
                        Button(onConfirm, enabled = !saving, colors = ButtonDefaults.buttonColors(Brand)) { Text("확정") }
                    }
                },
                narrow = {
                    Text("시작 ${entry.startedAtMillis.formatLedgerTime()} · 종료 ${entry.endedAtMillis.formatLedgerTime()}")
                    Text("수취 ${entry.receivedAmount?.let { "${LedgerMoneyFormat.format(it)}원" } ?: "미확인"}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    if (!confirmed) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedButton(onEdit, enabled = !saving) { Text("수정") }
                            Button(onConfirm, enabled = !saving, colors = ButtonDefaults.buttonColors(Brand)) { Text("확정") }
                        }
                    }
                }
            )
        }
    }
}
