package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.LedgerDayTotals
import com.synovia.callpointer.domain.ledger.LedgerGoalPolicy
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.LedgerTargets

// Overview panels of the ledger screen: today's totals card and the goal progress card.
@Composable
private fun LedgerOverviewPanels(
    overview: LedgerOverview?,
    status: String,
    targets: LedgerTargets,
) {
    // The EMPTY fallback lets goal progress be computed while the overview is still null.
    val todayTotals = overview?.todayTotals ?: LedgerDayTotals.EMPTY
    val today = LedgerGoalPolicy.progress(todayTotals, targets.daily)
    val monthly = LedgerGoalPolicy.progress(overview?.monthTotals ?: LedgerDayTotals.EMPTY, targets.monthly)
    Column(modifier = Modifier.testTag("ledger-overview"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("완료 운행 가계부", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
        Card(modifier = Modifier.fillMaxWidth().testTag("ledger-today-summary"), colors = CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                val totals = todayTotals
                // A null overview shows placeholder lines rather than the zero totals from the
                // EMPTY fallback, so loading is never shown as a real zero.
                if (overview == null) {
                    Text("오늘 확정 매출 확인 중", style = MaterialTheme.typography.headlineSmall)
                    Text("오늘 확정 수수료 확인 중")
                    Text("오늘 확정 순익 확인 중")
                    Text("확정·미확정 콜 수 확인 중")
                } else {
                    // Each amount is paired with its own known count, because gross, fee and net
                    // can be known for different numbers of confirmed calls.
                    Text(
                        "오늘 확정 매출 ${aggregateMoney(
                            totals.confirmedGrossAmount,
                            totals.grossKnownCount,
                            totals.confirmedCount,
                        )}",
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Text(
                        "오늘 확정 수수료 ${aggregateMoney(
                            totals.confirmedFeeAmount,
                            totals.feeKnownCount,
                            totals.confirmedCount,
                        )}",
                    )
                    Text(
                        "오늘 확정 순익 ${aggregateMoney(
                            totals.confirmedNetAmount,
                            totals.netKnownCount,
                            totals.confirmedCount,
                        )}",
                    )
                    Text("확정 콜 ${totals.confirmedCount}건 · 미확정 ${totals.pendingCount}건")
                }
                // Status appears alone only while loading or when it equals that exact
                // ledger-basis string; any other status gets the suffix, so changing that wording
                // elsewhere will add the suffix to every loaded view.
                Text(
                    if (overview == null || status == "확정 원장 기준") status else "$status · 마지막 정상 조회값",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Card(modifier = Modifier.fillMaxWidth().testTag("ledger-goal-progress")) {
            ledgerGoalProgressCard(targets, overview, today, monthly)
        }
    }
}
