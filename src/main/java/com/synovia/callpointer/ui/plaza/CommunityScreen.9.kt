package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

@Composable
private fun RowScope.reportButtonLabel(reportMode: Boolean, diagnosticMode: Boolean) {
    Text(if (reportMode || diagnosticMode) "신고 보내기" else "게시")
}

@Composable
private fun submitButtonItem(
    rulesText: String,
    reportMode: Boolean,
    errorMode: Boolean,
    draft: JsonObject,
    model: CommunityViewModel,
    onClose: () -> Unit,
    state: CommunityState,
) {
    // Plain posts also need the rules checkbox; report and error submissions skip it. The field
    // keyed by rulesText must be non-blank, and a busy state or an occurredInvalid flag disables
    // the button.
    val ready = !state.busy &&
        !draft.flag("occurredInvalid") &&
        draft.string(rulesText).isNotBlank() &&
        (reportMode || errorMode || draft.flag("rulesAccepted"))
    Button(
        // A report sent without diagnostic consent carries an empty diagnostic object.
        { if (reportMode && !draft.flag("diagnosticConsent")) model.updateDraft(draft.deepCopy().also { it.add("diagnostic", JsonObject()) }); model.submitDraft(onClose) },
        Modifier.fillMaxWidth().heightIn(min = 48.dp),
        enabled = ready,
    ) {
        // errorMode fills the diagnosticMode slot, so error submissions also get the report label.
        reportButtonLabel(reportMode, errorMode)
    }
}

@Composable
private fun rulesAcceptedItem(draft: JsonObject, model: CommunityViewModel) {
    val rulesText = "개인정보·광고·사기성 글 금지 규칙을 확인했습니다."
    Row(verticalAlignment = Alignment.Top) {
        Checkbox(
            checked = draft.flag("rulesAccepted"),
            onCheckedChange = { checked ->
                model.updateDraft(draft.deepCopy().also { it.addProperty("rulesAccepted", checked) })
            },
        )
        Text(rulesText)
    }
}
