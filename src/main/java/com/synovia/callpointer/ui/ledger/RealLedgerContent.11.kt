package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.LedgerDatePolicy
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerSourceApp

/**
 * Form for creating or editing a ledger draft. It rebuilds the preview from the field states on
 * every recomposition and passes the draft to the content list with its validity.
 */
@Composable
private fun LedgerDraftForm(
    title: String,
    showActions: Boolean = true,
    lockSource: Boolean = false,
    canSubmit: Boolean = true,
    header: @Composable () -> Unit = {},
    initial: LedgerEditDraft,
    date: String,
    enabled: Boolean,
    submitLabel: String,
    requireDisplayed: Boolean,
    onCancel: () -> Unit,
    onSubmit: (LedgerEditDraft) -> Unit,
    footer: @Composable () -> Unit,
) {
    // Every field state is reset whenever a different initial draft is shown.
    val ledgerDraftFormDate = rememberSaveable(initial) { mutableStateOf(date) }
    val ledgerDraftFormSource = rememberSaveable(initial) { mutableStateOf(initial.sourceApp) }
    val ledgerDraftFormType = rememberSaveable(initial) { mutableStateOf(initial.callType) }
    val ledgerDraftFormClock = rememberSaveable(initial) { mutableStateOf(clock(initial.completedAt)) }
    val ledgerDraftFormAmount1 = rememberSaveable(initial) { mutableStateOf(draftAmountText(initial.amount1)) }
    val ledgerDraftFormAmount2 = rememberSaveable(initial) { mutableStateOf(draftAmountText(initial.amount2)) }
    val ledgerDraftFormAmount3 = rememberSaveable(initial) { mutableStateOf(draftAmountText(initial.amount3)) }
    val ledgerDraftFormDisplayed = rememberSaveable(initial) { mutableStateOf(draftAmountText(initial.displayed)) }
    val ledgerDraftFormNote = rememberSaveable(initial) { mutableStateOf(initial.note.orEmpty()) }
    val ledgerDraftFormExternal = rememberSaveable(initial) { mutableStateOf(initial.externalId.orEmpty()) }
    val editedAt =
        LedgerDatePolicy.editedTime(ledgerDraftFormDate.value, ledgerDraftFormClock.value, initial.completedAt)
    val amount1 = draftAmount(ledgerDraftFormAmount1.value)
    val amount2 = draftAmount(ledgerDraftFormAmount2.value)
    val amount3 = draftAmount(ledgerDraftFormAmount3.value)
    // TMAP and KAKAO show the first amount; LOGI falls back to the difference of the other two.
    val displayed =
        when {
            // For TMAP and KAKAO, whatever is typed in the displayed field is ignored and amount1
            // is used, even when amount1 is null.
            ledgerDraftFormSource.value in setOf(LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO) -> amount1
            // A typed displayed amount overrides the LOGI difference, so with amount2 12000 and
            // amount3 2000 the 10000 is only used while the displayed field is blank.
            ledgerDraftFormDisplayed.value.isNotBlank() -> draftAmount(ledgerDraftFormDisplayed.value)
            ledgerDraftFormSource.value == LedgerSourceApp.LOGI && amount2 != null && amount3 != null -> amount2 - amount3
            else -> null
        }
    // No preview is built when the date and clock give no edited time, which also makes the entry
    // invalid.
    val preview =
        editedAt
            ?.let { completed ->
                LedgerEditDraft(
                    sourceApp = ledgerDraftFormSource.value,
                    variant = if (ledgerDraftFormSource.value == initial.sourceApp) initial.variant else "UNKNOWN",
                    completedAt = completed,
                    callType = ledgerDraftFormType.value,
                    amount1 = amount1,
                    amount2 = amount2,
                    amount3 = amount3,
                    displayed = displayed,
                    note = ledgerDraftFormNote.value.trim().ifEmpty { null },
                    externalId = ledgerDraftFormExternal.value.trim().ifEmpty { null },
                )
            }
    // When requireDisplayed is set, amount1 must also be present, on top of the preview's own
    // validity.
    val validEntry = preview?.valid() == true && (!requireDisplayed || amount1 != null)
    LazyColumn(
        modifier = Modifier.fillMaxWidth().imePadding().testTag("ledger-draft-form"),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        ledgerDraftFormLazyContent(
            lockSource = lockSource,
            validEntry = validEntry,
            showActions = showActions,
            title = title,
            ledgerDraftFormSource = ledgerDraftFormSource,
            enabled = enabled,
            ledgerDraftFormType = ledgerDraftFormType,
            ledgerDraftFormNote = ledgerDraftFormNote,
            ledgerDraftFormExternal = ledgerDraftFormExternal,
            ledgerDraftFormDate = ledgerDraftFormDate,
            editedAt = editedAt,
            ledgerDraftFormClock = ledgerDraftFormClock,
            ledgerDraftFormAmount1 = ledgerDraftFormAmount1,
            header = header,
            ledgerDraftFormAmount2 = ledgerDraftFormAmount2,
            ledgerDraftFormAmount3 = ledgerDraftFormAmount3,
            amount1 = amount1,
            ledgerDraftFormDisplayed = ledgerDraftFormDisplayed,
            onCancel = onCancel,
            canSubmit = canSubmit,
            preview = preview,
            onSubmit = onSubmit,
            submitLabel = submitLabel,
            footer = footer,
        )
    }
}
