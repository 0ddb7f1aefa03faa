package com.synovia.callpointer.ui.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.synovia.callpointer.core.location.LocationTracker
import com.synovia.callpointer.core.location.hasLocationPermission
import com.synovia.callpointer.domain.model.KakaoSearchPlace
import com.synovia.callpointer.domain.model.PlaceType
import com.synovia.callpointer.domain.model.displayCategoryName
import com.synovia.callpointer.domain.model.primaryAddress
import com.synovia.callpointer.domain.model.secondaryAddress
import kotlinx.coroutines.launch

private val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,
)

/**
 * HOME tab (콜지도): places sync state, the place map with its type filter, place search, the
 * picked destination with its nearby preview and AI return advice, and the route sheet.
 * userId is sent with the return advice request.
 */
@Composable
fun HomeScreen(
    userId: Long,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val viewModel: HomeViewModel = viewModel(factory = remember(context) { HomeViewModelFactory(context) })
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val syncUiState by viewModel.syncUiState.collectAsStateWithLifecycle()
    val enabledTypes by viewModel.enabledTypes.collectAsStateWithLifecycle()
    val searchUiState by viewModel.searchUiState.collectAsStateWithLifecycle()
    val selectedDestination by viewModel.selectedDestination.collectAsStateWithLifecycle()
    val returnStrategyState by viewModel.returnStrategyState.collectAsStateWithLifecycle()
    val radiusMeters by viewModel.destinationPreviewRadiusMeters.collectAsStateWithLifecycle()

    val focusManager = LocalFocusManager.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val query = rememberSaveable { mutableStateOf("") }
    val submit = remember(focusManager, viewModel) { SubmitSearchAction(focusManager, viewModel, query) }

    // Location: the permission is asked on entry, then updates are tracked while HOME is shown.
    val locationTracker = remember(context) { LocationTracker(context) }
    val locationState = remember { mutableStateOf<CurrentLocationUiState>(CurrentLocationUiState.Locating) }
    var permissionState by remember {
        mutableStateOf(
            if (context.hasLocationPermission()) LocationPermissionState.Granted else LocationPermissionState.NotGranted,
        )
    }
    var trackingAttempt by remember { mutableIntStateOf(0) }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        val activity = context.findActivity()
        permissionState = when {
            grants.values.any { it } -> LocationPermissionState.Granted
            // Denied without a rationale to show: the system no longer asks.
            activity != null && LOCATION_PERMISSIONS.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                LocationPermissionState.PermanentlyDenied
            else -> LocationPermissionState.NotGranted
        }
    }
    val retryLocation: () -> Unit = {
        if (context.hasLocationPermission()) {
            permissionState = LocationPermissionState.Granted
            trackingAttempt++
        } else {
            permissionLauncher.launch(LOCATION_PERMISSIONS)
        }
    }
    LaunchedEffect(Unit) {
        if (permissionState == LocationPermissionState.NotGranted) permissionLauncher.launch(LOCATION_PERMISSIONS)
    }
    // A permission granted in the system settings is picked up on return.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME &&
                permissionState != LocationPermissionState.Granted &&
                context.hasLocationPermission()
            ) {
                permissionState = LocationPermissionState.Granted
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }
    LaunchedEffect(permissionState, trackingAttempt) {
        when (permissionState) {
            LocationPermissionState.Granted -> trackLocation(locationTracker, locationState)
            LocationPermissionState.NotGranted -> locationState.value = CurrentLocationUiState.PermissionNotGranted
            LocationPermissionState.PermanentlyDenied -> locationState.value = CurrentLocationUiState.PermanentlyDenied
        }
    }
    val currentLocation = (locationState.value as? CurrentLocationUiState.Located)?.point

    val places = (uiState as? HomeUiState.Success)?.places.orEmpty()
    val preview = remember(selectedDestination, places, radiusMeters) {
        selectedDestination?.let {
            DestinationPreviewCalculator.calculate(it.latitude, it.longitude, places, radiusMeters.toDouble())
        }
    }

    // The advice follows the destination: a new destination drops the old advice, and the request
    // carries the current location and the preview counts.
    var adviceDestinationKey by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(selectedDestination?.selectionKey, currentLocation != null, preview) {
        val destination = selectedDestination
        if (destination?.selectionKey != adviceDestinationKey) {
            viewModel.clearReturnAdvice()
            adviceDestinationKey = destination?.selectionKey
        }
        if (destination == null) return@LaunchedEffect
        val start = currentLocation
        if (start == null) {
            viewModel.setReturnDataUnavailable("현재 위치를 확인하면 AI 복귀 조언을 받을 수 있습니다.")
            return@LaunchedEffect
        }
        val summary = (preview as? DestinationPreviewUiState.Success)?.summary
        viewModel.analyzeReturnRoute(
            ReturnRouteRequest(
                currentLatitude = start.latitude,
                currentLongitude = start.longitude,
                currentTimeEpochMillis = System.currentTimeMillis(),
                homeDestination = destination.toRouteDestination(),
                userId = userId,
            ),
            ReturnNearbySummary(
                callZoneCount = summary?.callZoneCount ?: 0,
                deliveryCount = summary?.deliveryCount ?: 0,
                restroomCount = summary?.restroomCount ?: 0,
                customCount = summary?.customCount ?: 0,
                popularCallZoneCount = summary?.popularCallZoneCount ?: 0,
            ),
        )
    }

    var requestId by remember { mutableIntStateOf(0) }
    var cameraRequest by remember { mutableStateOf<MapCameraRequest?>(null) }
    var focusRequest by remember { mutableStateOf<MapFocusRequest?>(null) }
    var visiblePlaceCount by remember { mutableIntStateOf(0) }
    var showRouteSheet by remember { mutableStateOf(false) }

    Box(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            when (val sync = syncUiState) {
                PlacesSyncUiState.Syncing -> Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                    Text("장소 정보를 동기화하는 중...", style = MaterialTheme.typography.bodySmall)
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                is PlacesSyncUiState.Error -> StatusRow(message = sync.message, action = "다시 시도", onAction = viewModel::retry)
                is PlacesSyncUiState.Success, PlacesSyncUiState.Idle -> Unit
            }
            when (val state = uiState) {
                is HomeUiState.Error -> StatusRow(message = state.message)
                HomeUiState.Empty -> StatusRow(message = "저장된 장소가 없습니다.")
                HomeUiState.Loading, is HomeUiState.Success -> Unit
            }
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("장소, 주소 검색") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { submit() }),
                trailingIcon = {
                    IconButton(onClick = submit) {
                        Icon(Icons.Filled.Search, contentDescription = "검색")
                    }
                },
            )
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                PlaceType.entries.forEach { type ->
                    FilterChip(
                        selected = type in enabledTypes,
                        onClick = { viewModel.toggleType(type) },
                        label = { Text(placeTypeLabel(type)) },
                    )
                }
            }
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                KakaoMapView(
                    places = places,
                    visibleTypes = enabledTypes,
                    currentLocation = currentLocation,
                    selectedDestination = selectedDestination,
                    cameraRequest = cameraRequest,
                    focusRequest = focusRequest,
                    onPlaceSelected = { place -> place?.let(viewModel::selectDatabasePlace) },
                    onMapPointSelected = viewModel::selectMapPoint,
                    onVisiblePlaceIdsChanged = { ids -> visiblePlaceCount = ids.size },
                    modifier = Modifier.fillMaxSize(),
                )
                SearchResults(
                    state = searchUiState,
                    onPlaceSelected = viewModel::selectSearchPlace,
                    onRetry = viewModel::retrySearch,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
                Text(
                    "표시 중 ${visiblePlaceCount}곳",
                    modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
                    style = MaterialTheme.typography.labelSmall,
                )
                LocationStatus(
                    state = locationState.value,
                    onRetry = retryLocation,
                    onOpenSettings = {
                        context.startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    },
                    modifier = Modifier.align(Alignment.BottomStart).padding(8.dp),
                )
                SmallFloatingActionButton(
                    onClick = {
                        val point = currentLocation
                        if (point == null) {
                            scope.launch { showLocationRetryHint(snackbarHostState) }
                        } else {
                            cameraRequest = MapCameraRequest(id = ++requestId, target = point)
                        }
                    },
                    modifier = Modifier.align(Alignment.BottomEnd).padding(8.dp),
                ) {
                    Icon(Icons.Filled.MyLocation, contentDescription = "현재 위치로 이동")
                }
            }
            selectedDestination?.let { destination ->
                DestinationCard(
                    destination = destination,
                    preview = preview,
                    radiusMeters = radiusMeters,
                    adviceState = returnStrategyState,
                    onClose = viewModel::clearSelectedDestination,
                    onRetryAdvice = viewModel::retryReturnAdvice,
                    onShowNearby = {
                        focusRequest = MapFocusRequest(
                            id = ++requestId,
                            destinationId = destination.selectionKey,
                            latitude = destination.latitude,
                            longitude = destination.longitude,
                            zoomLevel = DestinationPreviewConfig.MAP_ZOOM_LEVEL,
                        )
                    },
                    onOpenRoute = { showRouteSheet = true },
                )
            }
        }
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }

    if (showRouteSheet) {
        RouteSearchSheet(
            currentLocation = currentLocation,
            destination = selectedDestination?.toRouteDestination(),
            onRequestLocation = retryLocation,
            onDismiss = { showRouteSheet = false },
            onLaunchRoute = { mode ->
                val start = currentLocation
                val destination = selectedDestination?.toRouteDestination()
                if (start == null || destination == null) {
                    scope.launch { showLocationRetryHint(snackbarHostState) }
                } else if (launchKakaoRoute(context, start, destination, mode) == RouteLaunchResult.FAILED) {
                    scope.launch { showDirectionsError(snackbarHostState) }
                } else {
                    showRouteSheet = false
                }
            },
        )
    }
}

internal fun submitSearch(
    focusManager: FocusManager,
    viewModel: HomeViewModel,
    query: MutableState<String>,
) {
    focusManager.clearFocus()
    viewModel.searchPlaces(query.value)
}

@Composable
internal fun SearchResultItem(
    place: KakaoSearchPlace,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(place.name, style = MaterialTheme.typography.titleSmall)
        Text(place.displayCategoryName, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
        Text(place.primaryAddress, style = MaterialTheme.typography.bodySmall)
        place.secondaryAddress?.let {
            Text("지번 $it", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun SearchResults(
    state: SearchUiState,
    onPlaceSelected: (KakaoSearchPlace) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier,
) {
    if (state == SearchUiState.Idle) return
    Surface(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp), shadowElevation = 4.dp, shape = MaterialTheme.shapes.medium) {
        when (state) {
            SearchUiState.Loading -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth().padding(16.dp))
            is SearchUiState.Empty -> StatusRow(message = "'${state.query}' 검색 결과가 없습니다.")
            is SearchUiState.Error -> StatusRow(message = state.message, action = "다시 시도", onAction = onRetry)
            is SearchUiState.Success -> {
                val items = state.places
                val content = remember(items, onPlaceSelected) { SearchResultItemContent(items, onPlaceSelected) }
                LazyColumn(modifier = Modifier.heightIn(max = 280.dp)) {
                    items(
                        count = items.size,
                        key = PlaceKeyAt({ place -> place.id }, items),
                        contentType = PlaceContentTypeAt(NullItemKey, items),
                    ) { index -> content(this, index) }
                }
            }
            SearchUiState.Idle -> Unit
        }
    }
}

@Composable
private fun LocationStatus(
    state: CurrentLocationUiState,
    onRetry: () -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier,
) {
    val (message, action) = when (state) {
        CurrentLocationUiState.PermissionNotGranted -> "위치 권한이 없어 현재 위치를 표시할 수 없습니다." to "권한 허용"
        CurrentLocationUiState.PermanentlyDenied -> "위치 권한이 거부되었습니다. 설정에서 허용해주세요." to "설정 열기"
        CurrentLocationUiState.GpsDisabled -> "위치 서비스가 꺼져 있습니다." to "다시 시도"
        CurrentLocationUiState.LocationUnavailable -> "현재 위치를 확인할 수 없습니다." to "다시 시도"
        CurrentLocationUiState.Locating, is CurrentLocationUiState.Located -> return
    }
    Surface(modifier = modifier, shadowElevation = 2.dp, shape = MaterialTheme.shapes.small) {
        StatusRow(
            message = message,
            action = action,
            onAction = if (state == CurrentLocationUiState.PermanentlyDenied) onOpenSettings else onRetry,
        )
    }
}

@Composable
private fun DestinationCard(
    destination: DestinationSelection,
    preview: DestinationPreviewUiState?,
    radiusMeters: Int,
    adviceState: ReturnStrategyUiState,
    onClose: () -> Unit,
    onRetryAdvice: () -> Unit,
    onShowNearby: () -> Unit,
    onOpenRoute: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(destination.name, style = MaterialTheme.typography.titleMedium)
                    Text("${destination.categoryLabel} · ${destination.address}", style = MaterialTheme.typography.bodySmall)
                }
                IconButton(onClick = onClose) {
                    Icon(Icons.Filled.Close, contentDescription = "목적지 해제")
                }
            }
            val radiusLabel = DestinationPreviewConfig.radiusKilometersLabel(radiusMeters.toDouble())
            Text(
                when (preview) {
                    is DestinationPreviewUiState.Success -> with(preview.summary) {
                        "반경 $radiusLabel · 대리콜지 $callZoneCount (인기 $popularCallZoneCount) · 탁송처 $deliveryCount · 화장실 $restroomCount · 기타 $customCount"
                    }
                    DestinationPreviewUiState.Empty, null -> "반경 $radiusLabel 안에 등록된 장소가 없습니다."
                },
                style = MaterialTheme.typography.bodyMedium,
            )
            when (adviceState) {
                ReturnStrategyUiState.Idle -> Unit
                ReturnStrategyUiState.Loading -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    Text("AI 복귀 조언을 불러오는 중...", style = MaterialTheme.typography.bodySmall)
                }
                is ReturnStrategyUiState.Success -> Text(
                    "AI 복귀 조언: ${adviceState.result.aiExplanation.orEmpty()}",
                    style = MaterialTheme.typography.bodySmall,
                )
                is ReturnStrategyUiState.DataUnavailable -> Text(adviceState.message, style = MaterialTheme.typography.bodySmall)
                is ReturnStrategyUiState.Error -> StatusRow(message = adviceState.message, action = "다시 시도", onAction = onRetryAdvice)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onShowNearby) { Text("주변 보기") }
                Button(onClick = onOpenRoute) { Text("경로검색") }
            }
        }
    }
}

@Composable
private fun StatusRow(
    message: String,
    action: String? = null,
    onAction: () -> Unit = {},
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(message, modifier = Modifier.weight(1f, fill = false), style = MaterialTheme.typography.bodySmall)
        if (action != null) {
            TextButton(onClick = onAction) { Text(action) }
        }
    }
}

private fun placeTypeLabel(type: PlaceType): String =
    when (type) {
        PlaceType.CALL_ZONE -> "대리콜지"
        PlaceType.DELIVERY -> "탁송처"
        PlaceType.RESTROOM -> "화장실"
        PlaceType.CUSTOM -> "기타"
    }

private fun Context.findActivity(): Activity? =
    when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
