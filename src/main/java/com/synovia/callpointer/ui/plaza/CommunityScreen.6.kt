/*
 * Renders a scrollable editor whose fields depend on the route's kind string. The draft is read as
 * a JSON object from the view model, and each edit is written back through communityEditorChange
 * under a named key. The UI state supplies the error text and a busy flag, which disables the
 * submit and retry buttons. When the model reports pending changes, a retry button replaces the
 * discard-draft button. Every submit or retry receives the back callback, so the model decides
 * when to leave the screen.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

// Editor for the community forms: profile, post, comment, support and report.
@Composable
private fun CommunityEditor(model: CommunityViewModel, route: CommunityRoute.Editor, compact: Boolean, back: () -> Unit) {
    val state = model.uiState.collectAsStateWithLifecycle()
    // The initial value is an empty object from CommunityJson.obj(), so every field can render
    // before the editor flow first emits.
    val draft = model.editorJson(route.kind, route.targetId).collectAsStateWithLifecycle(CommunityJson.obj())
    val taxBusiness = route.kind == "tax"
    val complaint = route.kind == "complaint"
    // Picks the draft key for the main text: "tax" uses "description", "complaint" uses "reason",
    // and every other kind uses "body". The same key is used to read the field, write it, and gate
    // the submit button.
    val body = if (taxBusiness) "description" else if (complaint) "reason" else "body"
    LazyColumn(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(if (compact) CommunityTheme.Space.XS else CommunityTheme.Space.MD),
        contentPadding = PaddingValues(CommunityTheme.Space.LG),
    ) {
        item {
            TextButton(onClick = back) { Text("뒤로") }
            Text(if (taxBusiness) "비공개 문제 신고" else if (complaint) "커뮤니티 신고" else "내용 작성", style = MaterialTheme.typography.headlineSmall)
        }
        state.value.error?.let { message -> item { Text(message, color = MaterialTheme.colorScheme.error) } }
        // The pending check is read directly from the model rather than from uiState.
        if (model.hasPending()) {
            item {
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(CommunityTheme.Space.SM)) {
                    Text("저장되지 않은 변경사항", style = MaterialTheme.typography.titleMedium)
                    Text("임시 서버는 방문 세션에만 유지될 수 있습니다. 먼저 발행하거나 다시 시도해 주세요.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // remember keyed on model and back keeps the same click lambda while neither changes.
            // retryPending is handed back so it can navigate after it finishes.
            item { Button(onClick = remember(model, back) { { model.retryPending(back) } }, enabled = !state.value.busy) { Text("다시 시도") } }
        } else {
            // The draft is discarded first and only then does the screen navigate back.
            item { TextButton(onClick = remember(model, back) { { model.discardDraft(); back() } }) { Text("초안 삭제") } }
        }
        if (route.kind == "profile") item {
            val nickname = draft.value.string("nickname")
            OutlinedTextField(
                nickname,
                remember(model, draft) { { value: String -> communityEditorChange(model, draft, "nickname", value.take(30)) } },
                Modifier.fillMaxWidth(),
                label = { Text("임시 닉네임") },
            )
            Button(
                onClick = remember(model, back) { { model.submitDraft(back) } },
                enabled = !state.value.busy && draft.value.string("nickname").isNotBlank(),
            ) { Text("저장") }
        }
        if (route.kind in listOf("post", "edit_post")) {
            item {
                val title = draft.value.string("title")
                // The title is cut to 100 UTF-16 units, or to 99 if unit 99 is a high surrogate,
                // so a surrogate pair is never split. For example, 99 letters followed by an emoji
                // make 101 units; value[99] is the emoji's high surrogate, so 99 units are kept.
                OutlinedTextField(
                    title,
                    remember(model, draft) { { value: String -> communityEditorChange(model, draft, "title", value.take(if (value.length > 100 && value[99].isHighSurrogate()) 99 else 100)) } },
                    Modifier.fillMaxWidth(),
                    label = { Text("제목") },
                )
            }
            item {
                val title = draft.value.string("title")
                // Counts code points, so an emoji counts as one character. With fewer than 4, the
                // minimum-length warning is shown; otherwise the thumbnail hint is shown. Either
                // way it is followed by the count out of 100.
                Text("${if (title.codePointCount(0, title.length) < 4) "최소 4글자 이상 작성해 주세요." else "처음 20글자는 썸네일에 사용됩니다. 핵심 내용을 앞쪽에 적어 주세요."} ${title.codePointCount(0, title.length)}/100")
            }
            item {
                OutlinedTextField(
                    draft.value.string("category"),
                    remember(model, draft) { { value: String -> communityEditorChange(model, draft, "category", value) } },
                    Modifier.fillMaxWidth(),
                    label = { Text("카테고리") },
                )
            }
        }
        // Only the "tax" kind gets the phone, business-name and visibility fields.
        if (taxBusiness) {
            item { Text("신고 대상", style = MaterialTheme.typography.titleMedium) }
            item {
                OutlinedTextField(
                    draft.value.string("phone"),
                    remember(model, draft) { { value: String -> communityEditorChange(model, draft, "phone", value) } },
                    Modifier.fillMaxWidth(),
                    label = { Text("전화번호") },
                )
            }
            item {
                OutlinedTextField(
                    draft.value.string("name"),
                    remember(model, draft) { { value: String -> communityEditorChange(model, draft, "name", value) } },
                    Modifier.fillMaxWidth(),
                    label = { Text("업체명") },
                )
            }
            item { Text("공개 범위") }
            item { Text(if (draft.value.string("visibility") == "public") "공개" else "비공개") }
            // The lambda holds the draft State object and reads draft.value at click time, so it
            // toggles the current value. "public" becomes "private", and any other value becomes
            // "public".
            item {
                TextButton(
                    onClick = remember(model, draft) {
                        { communityEditorChange(model, draft, "visibility", if (draft.value.string("visibility") == "public") "private" else "public") }
                    },
                ) { Text("공개 범위 변경") }
            }
        }
        val bodyLabel = if (taxBusiness) "이 전화번호가 누군가를 괴롭히는 데 쓰이고 있다고 의심해요. 발견 상황과 피해 내용..." else if (complaint) "커뮤니티 게시글 또는 사진이 아래 기준을 위반합니다. 실제를 입증하기 위해 최대한 상세하게 기재해 주세요." else "내용을 입력해 주세요"
        // "profile" is absent from this list because it has its own save button above.
        if (route.kind in listOf("post", "edit_post", "comment", "edit_comment", "support", "report", "tax", "complaint")) {
            // The placeholder text comes from bodyLabel and changes with the kind.
            item { MCTextField(draft.value.string(body), { value: String -> communityEditorChange(model, draft, body, value) }, Modifier.fillMaxWidth(), label = { Text("내용") }, placeholder = { Text(bodyLabel) }) }
            if (!taxBusiness && !complaint) item { Text("사진 첨부") }
            item {
                // Enabled only when the model is not busy and the text under the chosen body key
                // is non-blank.
                Button(
                    onClick = remember(model, back) { { model.submitDraft(back) } },
                    enabled = !state.value.busy && draft.value.string(body).isNotBlank(),
                ) { Text(if (taxBusiness || complaint) "신고하기" else "등록") }
            }
        }
    }
}
