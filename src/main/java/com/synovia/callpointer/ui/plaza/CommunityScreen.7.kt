package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.serialization.json.JsonObject

@Composable
private fun LazyItemScope.typeOptions(
    model: CommunityViewModel,
    state: State<JsonObject>,
) {
    // The first value is what gets stored under "type"; the second is only shown.
    val types = listOf(
        "JOURNAL" to "일지",
        "QUESTION" to "질문·답변",
        "FIELD" to "현장정보",
        "FREE" to "자유이야기",
    )
    Column {
        types.forEach { (type, label) ->
            Row {
                // Read from the editor JSON on each recomposition; no row is selected unless
                // "type" holds one of the four keys.
                val selected = communityEditorJson(state).string("type") == type
                // The handler is remembered per model, state and type, so the radio button and the
                // label button share one lambda instead of getting a new one on each
                // recomposition.
                val select = remember(model, state, type) {
                    { communityEditorChange(model, state, "type", type) }
                }
                RadioButton(selected = selected, onClick = select)
                // Tapping the label selects the same type as tapping the radio button.
                TextButton(onClick = select) {
                    Text(label)
                }
            }
        }
    }
}

@Composable
private fun LazyItemScope.tagsField(
    model: CommunityViewModel,
    state: State<JsonObject>,
) {
    val tags = communityEditorJson(state).string("tags")
    // Tags are capped at 200 characters.
    val onTagsChanged = remember(model, state) {
        { value: String -> communityEditorChange(model, state, "tags", value.take(200)) }
    }
    OutlinedTextField(
        value = tags,
        onValueChange = onTagsChanged,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("태그 (여러 개는 , 로 구분)") },
    )
}

@Composable
private fun LazyItemScope.categoryOptions(
    model: CommunityViewModel,
    state: State<JsonObject>,
) {
    val categories = listOf(
        "FIELDS" to "금액·주소가 안 읽혀요",
        "DUPLICATE" to "같은 기록이 여러 개예요",
        "COMPLETION" to "완료한 운행이 안 보여요",
        "OVERLAY" to "팝업·테두리가 이상해요",
        "CRASH" to "앱이 멈추거나 꺼져요",
        "OTHER" to "기타",
    )
    Column {
        categories.forEach { (category, label) ->
            val select = remember(model, state, category) {
                { communityEditorChange(model, state, "category", category) }
            }
            // Categories have no radio button; categoryLabelText draws the label and also receives
            // the state.
            TextButton(onClick = select) {
                categoryLabelText(category, label, state)
            }
        }
    }
}
