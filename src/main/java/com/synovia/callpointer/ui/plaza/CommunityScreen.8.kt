package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Composables for the category option, the occurred-at field, the diagnostic preview, the
// diagnostic consent row and the content field of the community report editor.
@Composable
private fun RowScope.CategoryOptionText(target: String, label: String, state: State<JsonObject>) {
    val selected = state.value.string("category") == target
    Text("${if (selected) "✓ " else ""}$label")
}

@Composable
private fun LazyItemScope.OccurredAtField(
    model: CommunityViewModel,
    state: State<JsonObject>
) {
    val dateFormat = remember {
        // Non-lenient parsing rejects out-of-range fields, such as a thirteenth month, instead of
        // rolling them into the next unit.
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).apply { isLenient = false }
    }
    // A blank draft text shows the stored occurredAt, or the current time if none is stored.
    val occurredText = state.value.string("occurredText").ifBlank {
        dateFormat.format(Date(state.value["occurredAt"]?.asLong ?: System.currentTimeMillis()))
    }
    val invalid = state.value.flag("occurredInvalid")
    val onOccurredTextChange: (String) -> Unit = remember(dateFormat, this, model, state) {
        { text ->
            // Only a fully consumed parse counts as a valid time.
            val millis = runCatching {
                val pos = ParsePosition(0)
                // Parsing with a ParsePosition returns null instead of throwing, and the index
                // check rejects text with anything left over after the minutes.
                dateFormat.parse(text, pos)?.takeIf { pos.index == text.length }?.time
            }.getOrNull()
            // Edits a copy so the object held by state is never changed in place before
            // updateDraft gets it.
            model.updateDraft(state.value.deepCopy().apply {
                addProperty("occurredText", text)
                // Times more than a minute in the future are rejected.
                addProperty("occurredInvalid", millis == null || millis <= 0L || millis > System.currentTimeMillis() + 60_000)
                // On invalid text the previous occurredAt stays in the draft, so only
                // occurredInvalid marks the error.
                millis?.let { addProperty("occurredAt", it) }
            })
        }
    }
    OutlinedTextField(
        value = occurredText,
        onValueChange = onOccurredTextChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("발생 시각 (yyyy-MM-dd HH:mm)") },
        isError = invalid
    )
}

@Composable
private fun LazyItemScope.DiagnosticPreview(state: State<JsonObject>) {
    // Shows the whole diagnostic object as JSON text, or a placeholder when it is absent.
    val preview = state.value.getAsJsonObject("diagnostic")?.toString() ?: "없음"
    Text("첨부 정보 미리보기\n$preview", style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun LazyItemScope.DiagnosticConsentRow(
    model: CommunityViewModel,
    state: State<JsonObject>
) {
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        val checked = state.value.flag("diagnosticConsent")
        val onDiagnosticConsentChange: (Boolean) -> Unit = remember(model, state) {
            { value ->
                model.updateDraft(state.value.deepCopy().apply {
                    addProperty("diagnosticConsent", value)
                })
            }
        }
        Checkbox(
            checked = checked,
            onCheckedChange = onDiagnosticConsentChange
        )
        Text("위 최소 진단정보를 이 신고에 첨부")
    }
}

@Composable
private fun LazyItemScope.ContentField(
    key: String,
    model: CommunityViewModel,
    state: State<JsonObject>,
    report: Boolean,
    consult: Boolean,
    category: String
) {
    val value = state.value.string(key)
    val onReportContentChange: (String) -> Unit = remember(model, state, key, report, consult, category) {
        { raw ->
            val limit = if (report) 3000 else if (consult || category.contains("comment")) 1000 else 6000
            // Longer input, such as a paste, is cut to the limit without notice.
            CommunityEditorChange(model, state, key, raw.take(limit))
        }
    }
    OutlinedTextField(
        value = value,
        onValueChange = onReportContentChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(if (consult) "신고 이유" else "내용") },
        minLines = 5
    )
}
