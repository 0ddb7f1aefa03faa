/*
 * Renders a setup card that shows whether the app's accessibility service and overlay permission
 * are granted, the automation and candidate-collection switches, login readiness and the live-test
 * fence state. Candidate selections are read from AssignmentCandidateRuntime into local Compose
 * state by refresh(), which runs on entry, on every ON_RESUME and after every write. Writes go
 * through an edit flow that copies the loaded state into saveable drafts, then applies them to
 * SignalAutomation and AssignmentCandidateRuntime. Each write first confirms that the runtime
 * owner still matches the owner captured by the last refresh, and a shared working flag keeps the
 * write actions from overlapping.
 */
package com.synovia.callpointer.ui.setup

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.repository.AuthRepositoryImpl
import com.synovia.callpointer.livetest.LiveTestFence
import com.synovia.callpointer.livetest.LiveTestRuntime
import com.synovia.callpointer.signal.AssignmentCandidateRuntime
import com.synovia.callpointer.signal.CallDiagnostics
import com.synovia.callpointer.signal.CallPointerAccessibilityService
import com.synovia.callpointer.signal.SignalAutomation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun WorkSetupCard(
    userId: Long,
    loginCheck: ReadOnlyLoginCheck? = null
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    val scope = rememberCoroutineScope()
    val automation = remember { SignalAutomation.get(context) }
    val candidateRuntime = remember { AssignmentCandidateRuntime.get(context) }
    val settings by automation.settings.collectAsStateWithLifecycle()
    val connected by CallDiagnostics.connected.collectAsStateWithLifecycle()
    val liveTestRevision by LiveTestRuntime.revision.collectAsStateWithLifecycle()
    // Keyed on the revision so a new revision re-reads the fence flag; the LaunchedEffect below
    // keys on this value, so it restarts only when the flag actually flips, not on every revision
    // bump.
    val liveTestBlocked = remember(liveTestRevision) { LiveTestFence.blocked }
    var accessibilityEnabled by remember { mutableStateOf(false) }
    var overlayEnabled by remember { mutableStateOf(false) }
    // Holds the owner string reported by candidateRuntime, not userId itself; null means
    // selections are not loaded or the last read failed, which disables the start and stop
    // buttons.
    var loadedUserId by remember(userId) { mutableStateOf<String?>(null) }
    var masterEnabled by remember(userId) { mutableStateOf(false) }
    var appSelections by remember(userId) { mutableStateOf<Set<String>>(emptySet()) }
    var selectionLoaded by remember(userId) { mutableStateOf(false) }
    var loginReadiness by remember(userId) { mutableStateOf(LoginReadiness.UNCHECKED) }
    // working and message are remembered without the userId key, so a save in flight or its result
    // text survives a user switch, while the selection state above is reset.
    var working by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // The drafts use rememberSaveable so an edit in progress survives configuration changes, and
    // they are keyed on userId so a different user starts from fresh defaults.
    var editing by rememberSaveable(userId) { mutableStateOf(false) }
    var draftAutoRead by rememberSaveable(userId) { mutableStateOf(true) }
    var draftAutoOverlay by rememberSaveable(userId) { mutableStateOf(true) }
    var draftApps by rememberSaveable(userId) { mutableStateOf<Set<String>>(emptySet()) }
    // linkedMapOf keeps insertion order, so checkboxes render in this order; the keys are the app
    // ids passed to candidateRuntime and the values are only display labels.
    val appLabels = remember {
        linkedMapOf(
            "LOGI" to "로지 D1/D2/D3",
            "CALLMANER" to "콜마너 1/2",
            "ICON" to "아이콘 A/B/C",
            "TMAP" to "TMAP 대리",
            "KAKAO" to "카카오 대리"
        )
    }
    // An injected loginCheck takes precedence; otherwise a ReadOnlyLoginCheck is built from three
    // lambdas: the fence flag, the stored token from peekToken(), and a remote me(token) call that
    // yields an id.
    val checker = remember(userId, loginCheck) {
        val storage = TokenStorage(context)
        loginCheck ?: ReadOnlyLoginCheck(
            { LiveTestFence.blocked },
            { storage.peekToken() },
            { token -> AuthRepositoryImpl(RetrofitProvider.authApi).me(token).id }
        )
    }

    fun permissions() {
        // True only when the enabled service list contains a component equal to this app's
        // CallPointerAccessibilityService; a missing AccessibilityManager or list makes the chain
        // null, and == true turns that into false.
        accessibilityEnabled = context.getSystemService(AccessibilityManager::class.java)
            ?.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
            ?.any {
                val service = it.resolveInfo.serviceInfo
                ComponentName(service.packageName, service.name) ==
                    ComponentName(context, CallPointerAccessibilityService::class.java)
            } == true
        overlayEnabled = Settings.canDrawOverlays(context)
    }

    suspend fun refresh() {
        permissions()
        try {
            // All values are first read into locals and published to state only after the owner
            // re-check passes, so the UI never shows selections mixed from two owners.
            val ownerBefore = candidateRuntime.owner()
            val masterBefore = candidateRuntime.enabled()
            val appsBefore = appLabels.keys
                .filter { candidateRuntime.appEnabled(it) }
                .toSet()
            // The owner must not change while the selections are being read.
            check(ownerBefore == candidateRuntime.owner())
            loadedUserId = ownerBefore
            masterEnabled = masterBefore
            appSelections = appsBefore
            selectionLoaded = true
        } catch (exception: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine ends normally instead of being
            // reported as a read failure.
            throw exception
        } catch (exception: Exception) {
            // On failure selectionLoaded and loadedUserId are cleared but masterEnabled and
            // appSelections keep their old values; the cleared fields are what disable the start
            // and stop buttons.
            loadedUserId = null
            selectionLoaded = false
            message = "사용자 설정을 읽지 못했습니다. 다시 확인해주세요."
        }
    }

    fun open(intent: Intent) {
        try {
            // startActivity throws a RuntimeException subclass such as ActivityNotFoundException
            // when no screen handles the intent, so the error becomes a message instead of a
            // crash.
            context.startActivity(intent)
        } catch (exception: RuntimeException) {
            message = "설정 화면을 열지 못했습니다. 휴대폰 설정에서 확인해주세요."
        }
    }

    LaunchedEffect(userId, liveTestBlocked) {
        refresh()
        // CHECKING is set before the suspend call so the manual check button stays disabled until
        // the result arrives.
        loginReadiness = LoginReadiness.CHECKING
        loginReadiness = checker.check(userId)
    }
    // ON_RESUME re-reads state because the user usually returns here from a system settings
    // screen. permissions() runs synchronously so the permission lines update before the suspend
    // refresh finishes. The observer is removed when the lifecycle or user changes or the card
    // leaves composition.
    DisposableEffect(lifecycle, userId) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                permissions()
                scope.launch {
                    refresh()
                }
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // The fields are passed by position, so their order must match the WorkReadiness constructor;
    // the fence flag is read directly here rather than through liveTestBlocked.
    val readiness = WorkReadiness(
        accessibilityEnabled,
        connected,
        settings.read,
        masterEnabled,
        appSelections.size,
        overlayEnabled,
        settings.overlay,
        LiveTestFence.blocked,
        loadedUserId != null
    )
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("처음 설정 · 업무 준비", style = MaterialTheme.typography.titleLarge)
            Text(
                "접근성: ${if (accessibilityEnabled) "허용" else "허용 필요"} / ${
                    if (connected) "연결됨" else "미연결"
                }"
            )
            Text(
                "자동 읽기: ${if (settings.read) "ON" else "OFF"} · 후보 수집: ${
                    if (masterEnabled) "ON" else "OFF"
                } (${appSelections.size}개 앱)"
            )
            Text(
                "후보 수집 조건: ${
                if (readiness.candidateReady) "준비됨 · 실제 배정 근거 필요"
                else "미충족 · 아래 설정 확인"
            }"
            )
            Text(
                "카드 표시: ${if (readiness.cardReady) "준비됨 · 화면에 따라 시스템 제한 가능" else "미충족"} / 자동 표시 ${
                    if (settings.overlay) "ON" else "OFF"
                }"
            )
            Text("로그인: ${loginReadiness.label}")
            Text(
                if (LiveTestFence.blocked) {
                    "시험 격리 · 운영 저장 차단 중 (이 설정으로 해제하지 않습니다)"
                } else {
                    "정상 업무 모드 · 시험 저장 차단 없음"
                }
            )
            if (!accessibilityEnabled) {
                OutlinedButton(
                    onClick = {
                        open(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                    }
                ) { Text("접근성 설정 열기") }
            }
            if (!overlayEnabled) {
                OutlinedButton(
                    onClick = {
                        val packageUri = Uri.parse("package:${context.packageName}")
                        open(
                            Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                packageUri
                            )
                        )
                    }
                ) { Text("다른 앱 위에 표시 허용") }
            }
            Text(
                "시스템 허용은 직접 선택해주세요. 취소해도 다시 자동으로 열지 않습니다. 카드 권한 없이도 후보 수집·수동 가계부를 사용할 수 있습니다."
            )
            // Repeats the entry sequence: reload selections and permissions, then run the login
            // check again.
            OutlinedButton(
                onClick = {
                    scope.launch {
                        refresh()
                        loginReadiness = LoginReadiness.CHECKING
                        loginReadiness = checker.check(userId)
                    }
                },
                enabled = loginReadiness != LoginReadiness.CHECKING && !working
            ) {
                Text("로그인 상태 확인")
            }
            // The drafts always start with auto-read and auto-overlay checked and with the
            // currently loaded app set, whatever the stored automation settings are.
            Button(
                onClick = {
                    draftAutoRead = true
                    draftAutoOverlay = true
                    draftApps = appSelections
                    editing = true
                },
                enabled = selectionLoaded && settings.loaded && loadedUserId != null &&
                    !working && !LiveTestFence.blocked
            ) {
                Text("지금 설정 시작")
            }
            if (editing) {
                Text(
                    "적용할 항목을 확인해주세요. 선택한 내부 설정만 변경되며, 현재 제외한 앱은 기본 선택에서 유지됩니다."
                )
                Row(verticalAlignment = Alignment.Top) {
                    Checkbox(
                        checked = draftAutoRead,
                        onCheckedChange = { draftAutoRead = it },
                        enabled = !working
                    )
                    Text("자동 읽기")
                }
                Row(verticalAlignment = Alignment.Top) {
                    Checkbox(
                        checked = draftAutoOverlay,
                        onCheckedChange = { draftAutoOverlay = it },
                        enabled = !working
                    )
                    Text("자동 카드 표시 (시스템 허용 시)")
                }
                for ((appId, appLabel) in appLabels) {
                    Row(verticalAlignment = Alignment.Top) {
                        Checkbox(
                            checked = appId in draftApps,
                            onCheckedChange = { checked ->
                                draftApps = if (checked) draftApps + appId else draftApps - appId
                            },
                            enabled = !working
                        )
                        Text(appLabel)
                    }
                }
                Text(
                    "선택 앱의 업무 화면에서 출발·도착·금액·배정 상태를 읽습니다. 화면 원문은 일시 처리하고, 지역 요약·금액 등 확인 필요 후보를 본인 기기에 보관합니다. 사용자 완료 확인·내용 검토 후 기존 가계부로 저장하며, 검증된 로지 완료 경로는 별도로 유지됩니다. 자동 확정·공개 평가 제출은 하지 않습니다."
                )
                Text(
                    "진단 로그 업로드는 별도 ‘현장 데이터 테스트 참여’ 동의이며 여기서는 변경하지 않습니다. 위치·알림 권한이나 시험모드도 포함하지 않습니다."
                )
                // Previews the master value that apply will write; for example, auto-read checked
                // with two apps selected shows ON and 2, while auto-read unchecked shows OFF
                // whatever the apps are.
                Text(
                    "켜질 후보 master: ${
                    if (draftAutoRead && draftApps.isNotEmpty()) "ON" else "OFF"
                } · 선택 앱 ${draftApps.size}개"
                )
                Button(
                    enabled = !working && !LiveTestFence.blocked,
                    onClick = {
                        scope.launch {
                            working = true
                            message = null
                            try {
                                // Aborts through the catch below if the runtime owner changed
                                // since the last refresh, so drafts loaded for one owner are never
                                // written under another.
                                check(candidateRuntime.owner() == loadedUserId)
                                automation.setAutoRead(draftAutoRead)
                                automation.setAutoOverlay(draftAutoOverlay)
                                // Every known app is written, not just the changed ones, so an
                                // unchecked app is explicitly set to false.
                                appLabels.keys.forEach { appId ->
                                    candidateRuntime.setAppEnabled(appId, appId in draftApps)
                                }
                                // The master switch is written after all per-app flags, and is on
                                // only when auto-read is on and at least one app is chosen.
                                candidateRuntime.setEnabled(draftAutoRead && draftApps.isNotEmpty())
                                // Re-reads the stored state so the status lines show what was
                                // actually saved rather than the drafts.
                                refresh()
                                editing = false
                                message = "설정을 저장했습니다."
                            } catch (exception: CancellationException) {
                                throw exception
                            } catch (exception: Exception) {
                                // Earlier writes may already have succeeded, so the state is
                                // re-read to show whatever partial result was stored; editing
                                // stays open so the drafts can be retried.
                                refresh()
                                message = "설정 저장을 확인하지 못했습니다. 다시 시도해주세요."
                            } finally {
                                // Runs on success, failure and cancellation alike, so the buttons
                                // are never left disabled.
                                working = false
                            }
                        }
                    }
                ) { Text("선택 적용") }
                TextButton(
                    onClick = { editing = false },
                    enabled = !working
                ) {
                    Text("취소")
                }
            }
            // Shown while any of the three switches is on, including when the candidate selections
            // failed to load, in which case the button is present but disabled.
            if (masterEnabled || settings.read || settings.overlay) {
                OutlinedButton(
                    enabled = !working && loadedUserId != null &&
                        !LiveTestFence.blocked,
                    onClick = {
                        scope.launch {
                            working = true
                            message = null
                            try {
                                check(candidateRuntime.owner() == loadedUserId)
                                // Turns off the master switch first, then auto-read, then overlay;
                                // per-app flags are left as they are, so a later apply starts from
                                // the same app set.
                                candidateRuntime.setEnabled(false)
                                automation.setAutoRead(false)
                                automation.setAutoOverlay(false)
                                refresh()
                                message = "후보 수집·자동 읽기·자동 카드 표시를 중지했습니다."
                            } catch (exception: CancellationException) {
                                throw exception
                            } catch (exception: Exception) {
                                // As with apply, refresh after a failure shows which of the three
                                // switches were actually turned off.
                                refresh()
                                message = "설정 중지 상태를 확인하지 못했습니다. 다시 시도해주세요."
                            } finally {
                                working = false
                            }
                        }
                    }
                ) {
                    Text("위험 기능 모두 중지")
                }
            }
            Text("앱별 제외는 위 설정에서 선택 해제 후 적용하세요. 기존 후보·운행·로그인·평가 초안은 삭제하지 않습니다.")
            // The message stays until the next save or stop clears it, or until a failed refresh
            // or failed settings launch replaces it.
            message?.let { Text(it) }
        }
    }
}
