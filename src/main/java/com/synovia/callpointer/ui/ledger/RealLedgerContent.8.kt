package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntrySource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Composable
private fun RowScope.ledgerEntryRowButtonLabel(confirmed: Boolean) {
    Text(if (confirmed) "확정됨 ✓" else "확정")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LedgerEntryEditor(
    entry: LedgerEntry,
    initialOverride: LedgerEditDraft?,
    message: String?,
    onDismiss: () -> Unit,
    onSave: (LedgerEditDraft) -> Unit,
    onVoid: () -> Unit,
    enabled: Boolean,
) {
    // A non-null override replaces the entry's own editable values.
    val activeDraft = initialOverride ?: entry.editable()
    // rememberModalBottomSheetState keeps the confirmValueChange lambda it got first, so enabled
    // is read through updated state; a plain capture would keep the first value.
    val currentEnabled by rememberUpdatedState(enabled)
    // While disabled, the sheet can neither be dismissed nor swiped hidden.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { value ->
            currentEnabled || value != SheetValue.Hidden
        },
    )
    // Back-press and scrim taps are ignored while disabled, matching the swipe guard.
    ModalBottomSheet(
        onDismissRequest = {
            if (currentEnabled) onDismiss()
        },
        sheetState = sheetState,
    ) {
        // Locale.ROOT and a fixed Asia/Seoul zone keep the date independent of device settings; an
        // instant at 15:00 UTC shows as the next calendar day (UTC+9).
        val dateText = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("Asia/Seoul")
        }.format(Date(activeDraft.completedAt))
        LedgerDraftForm(
            title = "가계부 항목 수정",
            draft = activeDraft,
            dateText = dateText,
            enabled = enabled,
            saveLabel = "저장",
            manualSource = entry.entrySource == LedgerEntrySource.MANUAL,
            onDismiss = onDismiss,
            onSave = onSave,
            extraContent = {
                message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                TextButton(onClick = onVoid, enabled = enabled) { Text("무효로 남기기") }
                Text(
                    "Trip과 감지 근거는 삭제되지 않습니다.",
                    style = MaterialTheme.typography.bodySmall,
                )
            },
        )
    }
}
