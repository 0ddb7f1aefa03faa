/*
 * Shows the field capture log's status line and, once expanded, three read-only views: stages
 * grouped by session, call flows built from events and links, and the raw event list. Each delete
 * button only records a pending request of a numeric kind and an optional session id. The dialog
 * at the end runs `log.delete` for that request only after confirmation.
 */
package com.synovia.callpointer.ui.signal

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.synovia.callpointer.signal.FieldCallFlows
import com.synovia.callpointer.signal.FieldCaptureLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun FieldCaptureLogs() {
    val context = LocalContext.current
    // Keyed on the context, so the same log object is reused across recompositions.
    val log = remember(context) { FieldCaptureLog.get(context) }
    val status by log.status.collectAsStateWithLifecycle()
    var expanded by remember { mutableStateOf(false) }
    // Pending delete request: target kind and, for a single session, its id
    var pending by remember { mutableStateOf<Pair<Int, String?>?>(null) }
    Column {
        TextButton(onClick = { expanded = !expanded }) { Text("운행 로그 검수 열기") }
        Text(status)
        if (expanded) {
            // These flows are collected only while expanded. `remember(log)` keeps one Flow per
            // log, so recomposition does not restart collection. Each list starts empty until the
            // first emission.
            val stages by remember(log) { log.dao.stages() }.collectAsStateWithLifecycle(emptyList())
            val events by remember(log) { log.dao.events() }.collectAsStateWithLifecycle(emptyList())
            val links by remember(log) { log.dao.links() }.collectAsStateWithLifecycle(emptyList())
            val fmt = remember { SimpleDateFormat("MM-dd HH:mm:ss", Locale.KOREA) }
            Text("운행 단계 · 최근 200단계")
            // Kind 1 with no id targets every stage row.
            TextButton({ pending = 1 to null }) { Text("운행 단계 전체 삭제") }
            // `groupBy` keeps sessions in first-seen order. The row with the largest `observedAt`
            // supplies the app, time, result and missing stages, so rows observed at 10 and 20
            // show the one at 20. Every row's stage is still joined.
            stages.groupBy { it.sessionId }.forEach { (id, rows) ->
                val latest = rows.maxBy { it.observedAt }
                Text("${latest.sourceApp} · ${fmt.format(Date(latest.observedAt))} · ${latest.lifecycleResult}")
                Text("확보: ${rows.joinToString { it.lifecycleStage }} / 누락: ${latest.missingStages.ifBlank { "없음" }}")
                // Kind 0 carries this session's id.
                TextButton({ pending = 0 to id }) { Text("운행 삭제") }
            }
            Text("콜 흐름 · 조회한 이벤트에서 확보된 단계")
            // Only the first 20 grouped flows are shown.
            FieldCallFlows.group(events, links).take(20).forEach { flow ->
                Text("${flow.sourceApp} · ${fmt.format(Date(flow.observedAt))}")
                // Stages follow the fixed order of `FieldCallFlows.ordered`, not the order in the
                // flow. Any unmatched name shows as LEDGER, and no match leaves a blank string, so
                // the fallback text appears.
                Text(FieldCallFlows.ordered.filter { it in flow.stages }.joinToString(" → ") { "✓ ${
                    when (it) {
                        "CALL_SELECTED" -> "SELECTED"
                        "CALL_ASSIGNED" -> "ASSIGNED"
                        "CALL_SEEN" -> "SEEN"
                        "COMPLETION_SUCCESS" -> "COMPLETED"
                        "TRIP_SAVED" -> "TRIP"
                        else -> "LEDGER"
                    }
                }" }.ifBlank { "Signal 관측 · 운행 단계 미확보" })
            }
            Text("확정 연결 ${links.size}건 · 추정 단계는 표시하지 않음")
            // Kind 3 with no id targets all call flows.
            TextButton({ pending = 3 to null }) { Text("콜 흐름 전체 삭제") }
            Text("업무 이벤트 · 최근 200건")
            // Kind 2 with no id targets all events.
            TextButton({ pending = 2 to null }) { Text("이벤트 전체 삭제") }
            events.forEach {
                Text("${it.sourceApp} · ${fmt.format(Date(it.observedAt))} · ${it.eventType}")
                // Null fields are dropped, so only values that are present get joined.
                Text(
                    listOf(it.signalLevel, it.evaluationMode, it.serverTripId?.let { t -> "Trip $t" }, it.gross?.let { g -> "매출 $g" }, it.fee?.let { f -> "수수료 $f" }, it.net?.let { n -> "순익 $n" }).filterNotNull().joinToString(" · "),
                )
            }
        }
    }
    // Confirming deletes and clears the request. Dismissing or cancelling only clears it.
    pending?.let { (kind, id) ->
        AlertDialog(
            onDismissRequest = { pending = null },
            confirmButton = {
                TextButton({ log.delete(kind, id); pending = null }) { Text("삭제") }
            },
            dismissButton = { TextButton({ pending = null }) { Text("취소") } },
            title = { Text("로그 삭제") },
            text = { Text("선택한 로그를 삭제합니다.") },
        )
    }
}
