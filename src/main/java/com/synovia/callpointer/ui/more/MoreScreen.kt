package com.synovia.callpointer.ui.more

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.synovia.callpointer.app.driverBenefitLabel
import com.synovia.callpointer.app.setupStatusLabel
import com.synovia.callpointer.core.preferences.PreviewRadiusOptions
import com.synovia.callpointer.domain.ledger.LedgerTargets
import com.synovia.callpointer.ui.ledger.DailyTargetChipItem
import com.synovia.callpointer.ui.ledger.LedgerViewModel
import com.synovia.callpointer.ui.ledger.MonthlyTargetChipItem
import com.synovia.callpointer.ui.setup.WorkSetupCard
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Settings: stored places and manual sync, preview radius, contact phone, consent reset, ledger
 * targets, work setup, benefits and log out. onLogout signs out (AuthViewModel.logout);
 * onOpenBenefits asks the benefit banner to show.
 */
@Composable
fun MoreScreen(
    userId: Long,
    ledgerViewModel: LedgerViewModel,
    onLogout: () -> Unit,
    onOpenBenefits: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val vm: MoreViewModel = viewModel(key = "more-$userId", factory = MoreViewModelFactory(context, userId))
    val state by vm.uiState.collectAsStateWithLifecycle()
    val targets by ledgerViewModel.targets.collectAsStateWithLifecycle()
    val targetsLoaded by ledgerViewModel.loaded.collectAsStateWithLifecycle()
    val targetsSaving by ledgerViewModel.saving.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var editingPhone by remember { mutableStateOf(false) }
    var confirmingReset by remember { mutableStateOf(false) }
    var showingSetup by remember { mutableStateOf(false) }
    var permissions by remember { mutableStateOf(permissionSnapshot(context)) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Permission states and stored settings are read again whenever the screen resumes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                permissions = permissionSnapshot(context)
                vm.refreshUserSettings()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    LaunchedEffect(vm) {
        vm.message.filterNotNull().collectLatest { text ->
            vm.consumeMessage()
            snackbar.showSnackbar(text)
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Section(MoreScreenSingletons.accountIcon, "내 계정") {
                Text("회원번호 $userId")
                OutlinedButton(onClick = onLogout, content = MoreScreenSingletons.logoutButtonLabel)
            }
            Section(MoreScreenSingletons.placeDataIcon, "장소 데이터") {
                Text("저장된 장소 ${state.activePlaceCount}곳")
                Text("마지막 동기화: ${formatLastSyncAt(state.lastSyncAtMillis)}")
                OutlinedButton(onClick = SyncPlaces(vm), enabled = state.syncState != ManualSyncState.Syncing) {
                    Text(if (state.syncState == ManualSyncState.Syncing) "동기화 중…" else "지금 동기화")
                }
                Text("도착지 미리보기 범위")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PreviewRadiusOptions.values.forEach { radius ->
                        FilterChip(
                            selected = state.defaultDestinationRadiusMeters == radius,
                            onClick = { vm.setPreviewRadius(radius) },
                            label = { Text("${radius / 1000}km") },
                        )
                    }
                }
            }
            Section(MoreScreenSingletons.contactPhoneIcon, "연락받을 번호") {
                Text(state.contactPhone)
                OutlinedButton(onClick = { editingPhone = true }) { Text("번호 수정") }
            }
            Section(MoreScreenSingletons.locationSharingIcon, "함께가기 위치 공유") {
                Text(if (state.togetherConsentGranted) "동의함" else "동의하지 않음")
                OutlinedButton(onClick = { confirmingReset = true }) { Text("동의 초기화") }
            }
            Section(null, "가계부 목표") {
                val saveTargets = remember(ledgerViewModel) { SaveLedgerTargets(ledgerViewModel) }
                val enabled = targetsLoaded && !targetsSaving
                Text("일 목표")
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    val chip = DailyTargetChipItem(LedgerTargets.dailyPresets, targets, saveTargets, enabled)
                    items(LedgerTargets.dailyPresets.size) { index -> chip(this, index) }
                }
                Text("월 목표")
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    val chip = MonthlyTargetChipItem(LedgerTargets.monthlyPresets, targets, saveTargets, enabled)
                    items(LedgerTargets.monthlyPresets.size) { index -> chip(this, index) }
                }
            }
            Section(MoreScreenSingletons.workSetupIcon, "업무 준비") {
                Text("위치 ${permissions.location.label} · 알림 ${permissions.notifications.label}")
                Text("접근성 ${permissions.accessibility.label} · 다른 앱 위에 표시 ${permissions.overlay.label}")
                TextButton(onClick = { showingSetup = !showingSetup }, content = setupStatusLabel)
                if (showingSetup) WorkSetupCard(userId)
            }
            Section(MoreScreenSingletons.benefitsIcon, "혜택") {
                TextButton(onClick = onOpenBenefits, content = driverBenefitLabel)
            }
            Section(MoreScreenSingletons.helpIcon, "도움말") {
                TextButton(onClick = { scope.launch { showPlaceholderSnackbar(snackbar, "도움말은 준비 중입니다.") } }) { Text("도움말 보기") }
            }
        }
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter))
    }

    if (editingPhone) {
        var phone by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { editingPhone = false },
            title = MoreScreenSingletons.editContactPhoneTitle,
            text = {
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    label = MoreScreenSingletons.newPhoneFieldLabel,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
            },
            confirmButton = {
                TextButton(onClick = { vm.saveContactPhone(phone); editingPhone = false }, content = MoreScreenSingletons.saveButtonLabel)
            },
            dismissButton = { TextButton(onClick = { editingPhone = false }, content = MoreScreenSingletons.phoneCancelButtonLabel) },
        )
    }
    if (confirmingReset) {
        AlertDialog(
            onDismissRequest = { confirmingReset = false },
            title = MoreScreenSingletons.resetConsentTitle,
            text = MoreScreenSingletons.resetConsentText,
            confirmButton = {
                TextButton(onClick = { vm.resetTogetherConsent(); confirmingReset = false }, content = MoreScreenSingletons.resetButtonLabel)
            },
            dismissButton = { TextButton(onClick = { confirmingReset = false }, content = MoreScreenSingletons.resetCancelButtonLabel) },
        )
    }
}

@Composable
private fun Section(icon: (@Composable () -> Unit)?, title: String, content: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            icon?.invoke()
            Text(title, style = MaterialTheme.typography.titleMedium)
        }
        content()
    }
}

private fun permissionSnapshot(context: Context): PermissionSnapshot {
    fun granted(permission: String) = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    val location = when {
        granted(Manifest.permission.ACCESS_FINE_LOCATION) -> PermissionDisplayState.ALLOWED
        granted(Manifest.permission.ACCESS_COARSE_LOCATION) -> PermissionDisplayState.PARTIAL
        else -> PermissionDisplayState.OFF
    }
    val notifications = if (NotificationManagerCompat.from(context).areNotificationsEnabled()) PermissionDisplayState.ALLOWED else PermissionDisplayState.OFF
    val services = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).orEmpty()
    val accessibility = if (services.contains(context.packageName + "/")) PermissionDisplayState.ALLOWED else PermissionDisplayState.OFF
    val overlay = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) PermissionDisplayState.UNSUPPORTED
        else if (Settings.canDrawOverlays(context)) PermissionDisplayState.ALLOWED else PermissionDisplayState.OFF
    return PermissionSnapshot(location, notifications, accessibility, overlay)
}
