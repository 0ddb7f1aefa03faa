/*
 * Draws one monthly target chip per lazy-list index. The chip whose amount equals targets.monthly
 * shows as selected, and a click passes the result of selectMonthlyTarget(amount) to onSave.
 * Targets and enabled are fixed at construction, so new values need a new instance.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.synovia.callpointer.R
import com.synovia.callpointer.domain.ledger.LedgerTargets

/** Lambda item for monthly target amount chips. */
class MonthlyTargetChipItem(
    private val items: List<Long>,
    private val targets: LedgerTargets,
    private val onSave: (LedgerTargets) -> Unit,
    private val enabled: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index lies outside items.
        val amount = items[index]
        // The click lambda is remembered per onSave, targets and amount, so it is rebuilt only
        // when one of them changes and never saves from stale targets.
        FilterChip(
            selected = targets.monthly == amount,
            onClick =
                remember(onSave, targets, amount) {
                    { onSave(targets.selectMonthlyTarget(amount)) }
                },
            label =
                @Composable {
                    // Amounts above zero, for example 500, get the monthly option label filled
                    // with money(500); zero or less shows the clear label instead.
                    Text(
                        if (amount > 0) {
                            stringResource(R.string.ledger_target_monthly_amount_option, money(amount))
                        } else {
                            stringResource(R.string.ledger_target_clear)
                        },
                    )
                },
            enabled = enabled,
            colors =
                FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                    selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ),
        )
    }
}
