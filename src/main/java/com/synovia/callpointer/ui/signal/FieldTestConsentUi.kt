/*
 * Shows a consent switch and a status line, both driven by the consent, busy and status flows of a
 * shared runtime. Switching on opens a confirmation dialog and calls enable only on confirm, while
 * switching off calls disable at once. The switch is locked while busy is true.
 */
package com.synovia.callpointer.ui.signal

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.synovia.callpointer.signal.FieldTestRuntime

@Composable
fun FieldTestConsentUi() {
    val ctx = LocalContext.current
    // Keyed on ctx, so the runtime is looked up again only when the context changes, not on every
    // recomposition.
    val runtime = remember(ctx) { FieldTestRuntime.get(ctx) }
    // These states update only while the lifecycle is at least STARTED, the default for
    // collectAsStateWithLifecycle.
    val consent by runtime.consent.collectAsStateWithLifecycle()
    val busy by runtime.busy.collectAsStateWithLifecycle()
    val status by runtime.status.collectAsStateWithLifecycle()

    // Local UI flag, reset if this composable leaves composition; consent itself lives in the
    // runtime.
    var showConfirm by remember { mutableStateOf(false) }

    Column {
        Row {
            Text("현장 데이터 테스트 참여")
            Switch(
                checked = consent.enabled,
                // Turning on asks for confirmation first; turning off applies immediately.
                onCheckedChange = { newChecked ->
                    if (newChecked) showConfirm = true else runtime.disable()
                },
                enabled = !busy,
            )
        }
        Text(status)
    }
    if (showConfirm) {
        // Dismissing, tapping cancel or confirming all clear the flag, but only the confirm button
        // calls enable.
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            confirmButton = {
                TextButton(onClick = { showConfirm = false; runtime.enable() }) { Text("동의") }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm = false }) { Text("취소") }
            },
            title = { Text("현장 데이터 테스트 참여") },
            text = { Text("현장 데이터 테스트에 참여하시겠습니까?") },
        )
    }
}
