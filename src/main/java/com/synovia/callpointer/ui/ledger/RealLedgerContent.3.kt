package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay

private fun LazyListScope.autoCollectItem(
    autoCollectOn: Boolean,
    onAutoCollectChange: (Boolean) -> Unit,
    disabled: Boolean,
    infoVisible: MutableState<Boolean>,
) {
    item {
        Text(
            text = "자동 수집 후보",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(text = "배정 관측은 완료가 아닙니다 · 확정 합계 제외")
        // Turning collection off takes effect at once, but turning it on only opens the info
        // notice; this item never calls onAutoCollectChange(true).
        TextButton(
            onClick = {
                if (autoCollectOn) {
                    onAutoCollectChange(false)
                } else {
                    setInfoVisible(infoVisible, true)
                }
            },
            enabled = !disabled,
        ) {
            Text(
                text = if (autoCollectOn) {
                    "배정 후보 수집 ON · 끄기"
                } else {
                    "배정 후보 수집 OFF · 안내 보기"
                },
            )
        }
    }
}

// Shows the caller-supplied content as its own list item.
private fun LazyListScope.candidateNoticeItem(content: @Composable () -> Unit) {
    item {
        content()
    }
}

/**
 * Only the size of pastCandidates is read here. The expanded flag lives in the caller's
 * MutableState, so it survives this item leaving composition.
 */
private fun LazyListScope.pastCandidatesItem(
    pastExpanded: MutableState<Boolean>,
    pastCandidates: List<AssignmentCandidate>,
) {
    item {
        TextButton(
            onClick = { setPastExpanded(pastExpanded, !isPastExpanded(pastExpanded)) },
            modifier = Modifier.testTag("past-candidates-toggle"),
        ) {
            Text(
                text = "과거 미확인 후보 ${pastCandidates.size}건 · " +
                    if (isPastExpanded(pastExpanded)) "접기" else "보기",
            )
        }
        // The explanation shows only while expanded; the count in the toggle label shows either
        // way.
        if (isPastExpanded(pastExpanded)) {
            Text(
                text = "6시간 넘게 새 관측이 없고 오더·경로·금액 근거가 부족한 후보입니다. " +
                    "삭제하지 않았으며 개별 확인할 수 있습니다.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The "candidate-" prefix keeps these keys apart from other string keys in the same lazy list,
 * since LazyColumn keys must be unique.
 */
private fun LazyListScope.pastCandidateKey(candidate: AssignmentCandidate): Any =
    "candidate-${candidate.id}"

private fun LazyListScope.ledgerHeader(day: String) {
    item {
        Text(
            text = "자동 가계부",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = LedgerBusinessDay.rangeLabel(day),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = "새벽 완료는 전날 업무일에 표시됩니다. 실제 완료시각·전체 기록은 그대로입니다.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

private fun LazyListScope.ledgerActions(
    onPreviousDay: () -> Unit,
    disabled: Boolean,
    day: String,
    onNextDay: () -> Unit,
) {
    item {
        // FlowRow lets the day label wrap below the arrows on narrow screens instead of squeezing
        // them.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Day navigation is disabled under the same flag as the auto-collect toggle.
            IconButton(
                onClick = onPreviousDay,
                enabled = !disabled,
                content = { Text(text = "‹") },
            )
            Text(
                text = "$day 업무일",
                modifier = Modifier.padding(top = 12.dp),
                style = MaterialTheme.typography.titleLarge,
            )
            IconButton(
                onClick = onNextDay,
                enabled = !disabled,
                content = { Text(text = "›") },
            )
        }
    }
}
