package com.synovia.callpointer.ui.together

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.gms.auth.api.identity.Identity
import com.synovia.callpointer.R
import com.synovia.callpointer.core.location.CurrentLocationProvider
import com.synovia.callpointer.core.location.LocationResult
import com.synovia.callpointer.core.location.LocationTracker
import com.synovia.callpointer.core.location.hasLocationPermission
import com.synovia.callpointer.domain.model.RidePost
import com.synovia.callpointer.domain.model.RidePostType
import com.synovia.callpointer.ui.home.RouteDestination
import com.synovia.callpointer.ui.home.RouteMode
import com.synovia.callpointer.ui.home.launchKakaoRoute
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import com.synovia.callpointer.ui.together.ComposableSingletonsTogetherScreenKt as Labels

/**
 * The TOGETHER tab: ride posts on the map and in a list, the post detail, the write form and the
 * location sharing, which runs only while this screen is composed and the app is in the foreground.
 */
@Composable
fun TogetherScreen(userId: Long, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val activity = remember(context) { context.findActivity() }
    val viewModel: TogetherViewModel = viewModel(key = "together_$userId", factory = TogetherViewModelFactory(context, userId))
    val uiState by viewModel.uiState.collectAsState()
    val selectedPost by viewModel.selectedPost.collectAsState()
    val enabledTypes by viewModel.enabledTypes.collectAsState()
    val consent by viewModel.consent.collectAsState()
    val nearbyUsers by viewModel.nearbyUsers.collectAsState()
    val currentLocation by viewModel.currentLocation.collectAsState()
    val selectedNearbyUser by viewModel.selectedNearbyUser.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val tracker = remember(context) { LocationTracker(context) }
    var hasPermission by remember { mutableStateOf(context.hasLocationPermission()) }
    var consentDismissed by remember { mutableStateOf(false) }
    var showForm by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var cameraRequest by remember { mutableStateOf<TogetherCameraRequest?>(null) }

    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        hasPermission = result.values.any { it }
        viewModel.updateLocationPermission(hasPermission)
        if (!hasPermission) scope.launch { PermissionLauncherSnackbar(snackbar)() }
    }
    val phoneHintLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
        runCatching { Identity.getSignInClient(activity).getPhoneNumberFromIntent(result.data) }
            .onSuccess(viewModel::updatePhone)
            .onFailure { scope.launch { showPhoneNumberSnackbar(snackbar) } }
    }
    val requestPermission = { permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) }

    LaunchedEffect(consent) {
        if (consent == TogetherConsentState.GRANTED && !hasPermission) requestPermission()
    }
    // The session ends when consent is revoked, the tab is left (this effect leaves composition)
    // or the app goes to the background; a new permission starts a fresh session.
    LaunchedEffect(viewModel, consent, hasPermission, lifecycleOwner) {
        if (consent != TogetherConsentState.GRANTED) return@LaunchedEffect
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { SharingSessionRunner(viewModel, tracker)() }
    }
    LaunchedEffect(viewModel) { viewModel.readStoredSettings() }
    LaunchedEffect(viewModel) {
        viewModel.message.filterNotNull().collectLatest { text ->
            viewModel.consumeMessage()
            snackbar.showSnackbar(text)
        }
    }

    val onLocationAction: (LocationAction) -> Unit = { action ->
        val location = currentLocation
        when {
            action == LocationAction.CENTER_MAP && location != null ->
                cameraRequest = TogetherCameraRequest((cameraRequest?.id ?: 0) + 1, location.latitude, location.longitude)
            !hasPermission -> requestPermission()
            else -> scope.launch {
                val result = CurrentLocationProvider(context).getCurrentLocation()
                viewModel.updateLocationResult(result)
                if (result is LocationResult.Success) {
                    cameraRequest = TogetherCameraRequest((cameraRequest?.id ?: 0) + 1, result.point.latitude, result.point.longitude)
                } else {
                    ShowLocationNeededSnackbar(snackbar)()
                }
            }
        }
    }
    val posts = when (val state = uiState) {
        is TogetherUiState.Success -> state.posts
        is TogetherUiState.Error -> state.cachedPosts
        TogetherUiState.Loading -> emptyList()
    }

    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(snackbar) },
        // The shell's scaffold already keeps clear of the system bars.
        contentWindowInsets = WindowInsets(0),
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = Labels.writePostLabel,
                icon = Labels.addIcon,
                onClick = { if (currentLocation == null) scope.launch { ShowManualLocationSnackbar(snackbar)() } else showForm = true },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Box(Modifier.fillMaxWidth().height(240.dp)) {
                TogetherMapView(
                    posts = posts,
                    nearbyUsers = nearbyUsers,
                    enabledTypes = enabledTypes,
                    currentLocation = currentLocation,
                    cameraRequest = cameraRequest,
                    onPostSelected = SelectPostAction(viewModel),
                    onNearbyUserSelected = SelectNearbyUserAction(viewModel),
                    modifier = Modifier.fillMaxSize(),
                )
                Row(Modifier.align(Alignment.TopEnd)) {
                    IconButton(
                        onClick = {
                            onLocationAction(if (currentLocation != null) LocationAction.CENTER_MAP else LocationAction.REFRESH_CURRENT)
                        },
                        content = Labels.myLocationIcon,
                    )
                    IconButton(onClick = RefreshAction(viewModel), content = Labels.refreshIcon)
                }
            }
            // Below the map everything scrolls, and the end padding keeps the last row clear of the
            // button.
            LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(bottom = 88.dp)) {
                item {
                    Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        val toggleType = ToggleTypeAction(viewModel)
                        RidePostType.entries.forEach { type ->
                            FilterChip(selected = type in enabledTypes, onClick = { toggleType(type) }, label = { Text(type.displayName) })
                        }
                    }
                }
                item { SharingStatus(viewModel, consent, onStart = { consentDismissed = false }, onStop = { consentDismissed = true; viewModel.revokeConsent() }) }
                val post = selectedPost
                val user = selectedNearbyUser
                when {
                    post != null -> item { PostDetail(viewModel, post, onDelete = { confirmDelete = true }, onDirections = {
                        val start = currentLocation
                        if (start == null) scope.launch { ShowLocationNeededSnackbar(snackbar)() }
                        else launchKakaoRoute(context, start, RouteDestination(post.type.displayName, post.latitude, post.longitude), RouteMode.CAR)
                    }) }
                    user != null -> item { Card(Modifier.fillMaxWidth().padding(12.dp)) {
                        Column(Modifier.padding(16.dp)) {
                            Text(stringResource(R.string.together_nearby_user, user.lastUpdatedSeconds))
                            Row {
                                TextButton(onClick = {
                                    val start = currentLocation
                                    if (start == null) scope.launch { ShowLocationNeededSnackbar(snackbar)() }
                                    else launchKakaoRoute(context, start, RouteDestination(user.displayName, user.latitude, user.longitude), RouteMode.CAR)
                                }, content = Labels.directionsButtonLabel)
                                TextButton(onClick = viewModel::clearSelection) { Text(stringResource(R.string.together_close_detail)) }
                            }
                        }
                    } }
                    else -> postItems(viewModel, uiState, posts.filter { it.type in enabledTypes })
                }
            }
        }
    }

    if (consent == TogetherConsentState.REQUIRED && !consentDismissed) {
        AlertDialog(
            onDismissRequest = { consentDismissed = true; viewModel.dismissConsent() },
            title = Labels.locationConsentTitle,
            text = Labels.locationConsentText,
            confirmButton = { TextButton(onClick = viewModel::grantConsent, content = Labels.shareLocationButtonLabel) },
            dismissButton = {
                TextButton(onClick = { consentDismissed = true; viewModel.dismissConsent() }, content = Labels.consentCancelButtonLabel)
            },
        )
    }
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = Labels.deletePostTitle,
            text = Labels.deletePostText,
            confirmButton = { TextButton(onClick = { confirmDelete = false; viewModel.deleteSelected() }, content = Labels.deleteButtonLabel) },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = Labels.cancelButtonLabel) },
        )
    }
    if (showForm) {
        RideForm(
            viewModel,
            onSuggestPhone = SuggestPhoneNumberAction(activity, scope, snackbar, phoneHintLauncher),
            onDismiss = { showForm = false },
        )
    }
}

@Composable
private fun SharingStatus(viewModel: TogetherViewModel, consent: TogetherConsentState, onStart: () -> Unit, onStop: () -> Unit) {
    val sharing by viewModel.sharing.collectAsState()
    val locationState by viewModel.locationState.collectAsState()
    val nearbyUsers by viewModel.nearbyUsers.collectAsState()
    val granted = consent == TogetherConsentState.GRANTED
    val text = when {
        !granted || sharing == SharingUiState.Off -> stringResource(R.string.together_share_off)
        locationState == TogetherLocationUiState.PermissionRequired -> stringResource(R.string.together_location_permission)
        locationState == TogetherLocationUiState.ServicesDisabled -> stringResource(R.string.together_location_disabled)
        locationState == TogetherLocationUiState.Unavailable -> stringResource(R.string.together_location_unavailable)
        locationState == TogetherLocationUiState.Checking -> stringResource(R.string.together_location_checking)
        sharing == SharingUiState.PoorAccuracy -> stringResource(R.string.together_share_poor)
        sharing == SharingUiState.Error -> stringResource(R.string.together_share_error)
        else -> stringResource(R.string.together_share_active, nearbyUsers.size)
    }
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
        if (granted) {
            TextButton(onClick = onStop) { Text(stringResource(R.string.together_share_stop)) }
        } else if (consent == TogetherConsentState.REQUIRED) {
            TextButton(onClick = onStart) { Text(stringResource(R.string.together_share_start)) }
        }
    }
}

private fun LazyListScope.postItems(viewModel: TogetherViewModel, uiState: TogetherUiState, posts: List<RidePost>) {
    when {
        uiState is TogetherUiState.Loading -> item { Box(Modifier.fillMaxWidth().padding(24.dp), Alignment.Center) { CircularProgressIndicator() } }
        uiState is TogetherUiState.Error -> item {
            Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(uiState.message, Modifier.weight(1f))
                TextButton(onClick = RefreshRetryAction(viewModel), content = Labels.recheckButtonLabel)
            }
        }
        posts.isEmpty() -> item { Text(stringResource(R.string.together_empty), Modifier.padding(24.dp)) }
    }
    val select = SelectPostAction(viewModel)
    items(posts, key = { it.id }) { post ->
        Column(Modifier.fillMaxWidth().clickable { select(post) }.padding(horizontal = 16.dp, vertical = 10.dp)) {
            Text(
                "${post.type.displayName} · ${post.participationLabel}" +
                    (if (post.status != "ACTIVE") " · " + stringResource(R.string.together_closed) else "") +
                    (if (post.isMine) " · " + stringResource(R.string.together_mine) else ""),
                style = MaterialTheme.typography.labelMedium,
            )
            Text(post.message, maxLines = 2)
        }
    }
}

@Composable
private fun PostDetail(viewModel: TogetherViewModel, post: RidePost, onDelete: () -> Unit, onDirections: () -> Unit) {
    val context = LocalContext.current
    val submitting by viewModel.submitting.collectAsState()
    Card(Modifier.fillMaxWidth().padding(12.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("${post.type.displayName} · ${post.participationLabel}", style = MaterialTheme.typography.titleMedium)
            Text(post.message)
            post.contactPhone?.let { Text(it) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = { runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${post.contactPhone}"))) } },
                    enabled = post.contactPhone != null,
                    content = Labels.callButtonContent,
                )
                OutlinedButton(onClick = onDirections, content = Labels.directionsButtonContent)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (post.isMine) {
                    Button(onClick = CloseSelectedAction(viewModel), enabled = !submitting && post.status == "ACTIVE", content = Labels.closePostButtonLabel)
                    OutlinedButton(onClick = onDelete, enabled = !submitting, content = Labels.deleteButtonContent)
                } else {
                    Button(
                        onClick = ToggleParticipationAction(viewModel),
                        enabled = !submitting && (post.isJoined || (!post.isFull && post.status == "ACTIVE")),
                    ) { Text(stringResource(if (post.isJoined) R.string.together_leave else R.string.together_join)) }
                }
                TextButton(onClick = viewModel::clearSelection) { Text(stringResource(R.string.together_close_detail)) }
            }
        }
    }
}

@Composable
private fun RideForm(viewModel: TogetherViewModel, onSuggestPhone: () -> Unit, onDismiss: () -> Unit) {
    val draft by viewModel.draft.collectAsState()
    val submitting by viewModel.submitting.collectAsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    val updateType = UpdateTypeAction(viewModel)
                    RidePostType.entries.forEach { type ->
                        FilterChip(selected = draft.type == type, onClick = { updateType(type) }, label = { Text(type.displayName) })
                    }
                }
                OutlinedTextField(draft.message, UpdateMessageAction(viewModel), label = Labels.messageFieldLabel)
                OutlinedTextField(
                    draft.phone,
                    UpdatePhoneAction(viewModel),
                    label = Labels.contactPhoneFieldLabel,
                    supportingText = Labels.contactPhoneSupportingText,
                )
                TextButton(onClick = onSuggestPhone, content = Labels.suggestDevicePhoneButtonContent)
                Text(stringResource(R.string.together_capacity), style = MaterialTheme.typography.labelMedium)
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    val updateCapacity = UpdateCapacityAction(viewModel)
                    (2..8).forEach { count ->
                        FilterChip(
                            selected = draft.capacity == count,
                            onClick = { updateCapacity(count) },
                            label = { Text(stringResource(R.string.together_capacity_value, count)) },
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { viewModel.submit(onDismiss) }, enabled = !submitting) { Text(stringResource(R.string.together_submit)) }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = Labels.cancelButtonLabel) },
    )
}

private tailrec fun Context.findActivity(): Activity = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> error("TogetherScreen needs an Activity")
}
