/*
 * Keeps a single Kakao vector MapView in step with HOME screen state. The caller pushes the latest
 * places, type filter, location, destination and camera or focus requests through updateContent,
 * which stores them and redraws only what changed. Every render method returns early while
 * currentKakaoMap is null, and onMapReady replays them all with the stored state, so updates sent
 * before the map is ready are not lost. Calls must run as create, then updateContent, resume or
 * pause any number of times, then release or dispose. Place markers are diffed against
 * renderedMarkers, and camera and focus requests move the camera at most once per id.
 */
package com.synovia.callpointer.ui.home

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.PlaceType
import com.synovia.callpointer.domain.model.hasValidCoordinate
import com.kakao.vectormap.KakaoMap
import com.kakao.vectormap.KakaoMapReadyCallback
import com.kakao.vectormap.LatLng
import com.kakao.vectormap.MapLifeCycleCallback
import com.kakao.vectormap.MapView
import com.kakao.vectormap.camera.CameraAnimation
import com.kakao.vectormap.camera.CameraUpdateFactory
import com.kakao.vectormap.label.Label
import com.kakao.vectormap.label.LabelLayer
import com.kakao.vectormap.label.LabelLayerOptions
import com.kakao.vectormap.label.LabelOptions
import com.kakao.vectormap.label.LabelStyle
import kotlin.math.roundToInt

internal class KakaoMapViewOwner {
    private var currentMapView: MapView? = null
    /**
     * Value of the shared mapGeneration counter taken at create time; it only tags log lines so
     * entries from successive MapViews can be told apart.
     */
    private var generation = 0
    private var places = emptyList<Place>()
    /**
     * Starts with every PlaceType enabled, so no type is filtered out until updateContent supplies
     * a set.
     */
    private var visibleTypes = PlaceType.entries.toSet()
    private var currentLocation: LocationPoint? = null
    private var selectedDestination: DestinationSelection? = null
    private var cameraRequest: MapCameraRequest? = null
    private var focusRequest: MapFocusRequest? = null
    /**
     * -1 means no request handled yet; any request whose id differs from the stored value is
     * applied once and then recorded here.
     */
    private var handledCameraRequestId = -1
    private var handledFocusRequestId = -1
    private var onPlaceSelected: ((Place) -> Unit)? = null
    private var onMapPointSelected: ((Double, Double) -> Unit)? = null
    private var onVisiblePlaceIdsChanged: ((Set<Long>) -> Unit)? = null
    private var currentKakaoMap: KakaoMap? = null
    private var markerLayer: LabelLayer? = null
    private var currentLocationLayer: LabelLayer? = null
    private var currentLocationLabel: Label? = null
    private var searchPlaceLayer: LabelLayer? = null
    private var mapPointLayer: LabelLayer? = null
    /**
     * Keyed by MarkerVisual, so places sharing type, popularity and label text reuse one bitmap;
     * pruned to the visuals still on the map at the end of renderMarkers.
     */
    private val markerBitmaps = mutableMapOf<MarkerVisual, Bitmap>()
    /**
     * Keyed by place id; each entry records the label plus the visual and coordinates it was drawn
     * with, so renderMarkers can leave unchanged markers alone.
     */
    private val renderedMarkers = mutableMapOf<Long, RenderedMarker>()
    private var currentLocationBitmap: Bitmap? = null
    private var searchPlaceBitmap: Bitmap? = null
    private var mapPointBitmap: Bitmap? = null
    /**
     * Set in create and used to scale bitmaps and the viewport margin; stays 1f until then.
     */
    private var density = 1f
    /**
     * Matches the initial zoom the ready callback reports, refreshed on ready and after each
     * camera move; drives marker visibility and label text.
     */
    private var currentZoomLevel = 15

    fun updateContent(
        places: List<Place>,
        visibleTypes: Set<PlaceType>,
        currentLocation: LocationPoint?,
        selectedDestination: DestinationSelection?,
        cameraRequest: MapCameraRequest?,
        focusRequest: MapFocusRequest?,
        onPlaceSelected: (Place) -> Unit,
        onMapPointSelected: (Double, Double) -> Unit,
        onVisiblePlaceIdsChanged: (Set<Long>) -> Unit,
    ) {
        // The change flags must be computed before the fields are overwritten, since they compare
        // old and new values; list equality compares elements with equals, so a new but equal list
        // causes no redraw.
        val placesChanged = this.places != places || this.visibleTypes != visibleTypes
        val currentLocationChanged = this.currentLocation != currentLocation
        val destinationChanged = this.selectedDestination != selectedDestination
        this.places = places
        this.visibleTypes = visibleTypes
        this.currentLocation = currentLocation
        this.selectedDestination = selectedDestination
        // Requests and callbacks are stored on every call; the requests themselves are
        // deduplicated by id in applyCameraRequest and applyFocusRequest.
        this.cameraRequest = cameraRequest
        this.focusRequest = focusRequest
        this.onPlaceSelected = onPlaceSelected
        this.onMapPointSelected = onMapPointSelected
        this.onVisiblePlaceIdsChanged = onVisiblePlaceIdsChanged
        if (placesChanged) {
            renderMarkers()
        }
        if (currentLocationChanged) {
            renderCurrentLocation()
        }
        if (destinationChanged) {
            // Only a KAKAO_SEARCH destination moves the camera here; a MAP_POINT destination gets
            // its marker without a camera move.
            renderDestinationMarkers(
                moveCamera = selectedDestination?.sourceType == DestinationSourceType.KAKAO_SEARCH,
            )
        }
        // Runs on every update, but both methods skip ids already handled, so repeated updates
        // carrying the same request do not animate again.
        applyCameraRequest()
        applyFocusRequest()
    }

    fun create(context: Context, resumeImmediately: Boolean): MapView {
        // Throws IllegalStateException if a second create comes before dispose has cleared
        // currentMapView.
        check(currentMapView == null) { "A MapView is already owned by this HOME composition." }
        generation = mapGeneration.incrementAndGet()
        density = context.resources.displayMetrics.density
        return MapView(context).apply {
            // With manual finishing the map is not finished on its own; dispose calls pause and
            // then finish itself.
            setFinishManually(true)
            currentMapView = this
            // Counts MapViews created and not yet disposed; dispose decrements it, and the value
            // is only logged.
            val active = activeMapViews.incrementAndGet()
            Log.d("CallPointerMap", "create MapView generation=$generation active=$active")
            if (generation > 1) {
                Log.d("CallPointerMap", "recreate MapView generation=$generation")
            }
            // Captured so the callbacks log the generation they were started with, even after a
            // later create overwrites generation.
            val createdGeneration = generation
            Log.d("CallPointerMap", "start generation=$createdGeneration")
            start(
                object : MapLifeCycleCallback() {
                    override fun onMapDestroy() {
                        Log.d("CallPointerMap", "destroy callback generation=$createdGeneration")
                    }

                    override fun onMapError(error: Exception) {
                        Log.e(
                            "CallPointerMap",
                            "map error generation=$createdGeneration type=${error.javaClass.simpleName}",
                        )
                    }
                },
                object : KakaoMapReadyCallback() {
                    // Initial camera position and zoom 15, the same zoom currentZoomLevel starts
                    // with.
                    override fun getPosition(): LatLng = LatLng.from(
                        37.5036,
                        126.766,
                    )

                    override fun getZoomLevel(): Int = 15

                    override fun onMapReady(kakaoMap: KakaoMap) {
                        // Ignore callbacks from a MapView that has since been replaced or disposed.
                        if (currentMapView !== this@apply) return
                        Log.d("CallPointerMap", "ready generation=$createdGeneration")
                        // Listeners are attached before rendering, and every render and request
                        // step is replayed because any updateContent calls made before this point
                        // returned early for want of a KakaoMap.
                        currentKakaoMap = kakaoMap
                        // Reads the zoom from the map instead of trusting the default, since
                        // marker visibility depends on it.
                        currentZoomLevel = kakaoMap.getZoomLevel()
                        configureMarkerClick(kakaoMap)
                        configureTerrainClick(kakaoMap)
                        configureCameraListener(kakaoMap)
                        renderMarkers()
                        renderCurrentLocation()
                        renderDestinationMarkers(
                            moveCamera = selectedDestination?.sourceType == DestinationSourceType.KAKAO_SEARCH,
                        )
                        applyCameraRequest()
                        applyFocusRequest()
                    }
                },
            )
            // When the activity is already resumed nothing else would resume the new view, so it
            // is resumed here; otherwise a later resume call starts it.
            if (resumeImmediately) {
                resume("HOME entered while activity resumed")
            }
        }
    }

    fun resume(reason: String) {
        // Does nothing when no MapView is owned, for example after dispose.
        currentMapView?.let {
            Log.d("CallPointerMap", "resume generation=$generation reason=$reason")
            it.resume()
        }
    }

    fun pause(reason: String) {
        currentMapView?.let {
            Log.d("CallPointerMap", "pause generation=$generation reason=$reason")
            it.pause()
        }
    }

    /**
     * A view from an earlier composition that is no longer the owned one is ignored, so its
     * release cannot tear down the current map.
     */
    fun release(mapView: MapView) {
        if (currentMapView === mapView) {
            dispose("AndroidView release")
        }
    }

    fun dispose(reason: String) {
        // Returning when nothing is owned makes repeated dispose calls harmless; clearing
        // currentMapView first also makes a pending onMapReady from this view fail its identity
        // check.
        val mapView = currentMapView ?: return
        currentMapView = null
        Log.d("CallPointerMap", "dispose generation=$generation reason=$reason")
        // Listeners are removed so label, terrain or camera events arriving after dispose reach no
        // callback.
        currentKakaoMap?.setOnLabelClickListener(null)
        currentKakaoMap?.setOnTerrainClickListener(null)
        currentKakaoMap?.setOnCameraMoveEndListener(null)
        markerLayer?.removeAll()
        markerLayer = null
        currentLocationLayer?.removeAll()
        currentLocationLayer = null
        currentLocationLabel = null
        searchPlaceLayer?.removeAll()
        searchPlaceLayer = null
        mapPointLayer?.removeAll()
        mapPointLayer = null
        currentKakaoMap = null
        // Caches are emptied so the next MapView builds bitmaps with its own density and labels on
        // its own layers.
        markerBitmaps.clear()
        renderedMarkers.clear()
        onPlaceSelected = null
        onMapPointSelected = null
        onVisiblePlaceIdsChanged = null
        currentLocationBitmap = null
        searchPlaceBitmap = null
        mapPointBitmap = null
        // Pause then finish, since setFinishManually(true) leaves finishing to this method.
        mapView.pause()
        mapView.finish()
        val active = activeMapViews.decrementAndGet()
        Log.d("CallPointerMap", "disposed generation=$generation active=$active")
    }

    private fun configureMarkerClick(kakaoMap: KakaoMap) {
        // The handler returns true for labels this owner handles and false for any other label.
        kakaoMap.setOnLabelClickListener { _, layer, label ->
            when (layer.layerId) {
                "callpointer_places" -> {
                    // renderMarkers sets the tag to place.id, read back as a Number; a missing or
                    // foreign tag, or an id no longer in places, finds no place and returns false.
                    val placeId = (label.tag as? Number)?.toLong()
                    val place = places.firstOrNull { candidate -> candidate.id == placeId }
                    if (place == null) {
                        false
                    } else {
                        Log.d("CallPointerPlaces", "marker selected id=${place.id}")
                        onPlaceSelected?.invoke(place)
                        true
                    }
                }
                "callpointer_search_place", "callpointer_map_point" -> true
                else -> false
            }
        }
    }

    private fun configureTerrainClick(kakaoMap: KakaoMap) {
        kakaoMap.setOnTerrainClickListener { _, position, _ ->
            Log.d(
                "CallPointerSearchMap",
                "map point selected generation=$generation",
            )
            // Passes the tapped latitude and longitude straight to the caller with no filtering.
            onMapPointSelected?.invoke(position.latitude, position.longitude)
        }
    }

    private fun configureCameraListener(kakaoMap: KakaoMap) {
        // Re-renders after every camera move, not only zoom changes, because panning alters which
        // places fall inside the viewport; mode is computed only for the log.
        kakaoMap.setOnCameraMoveEndListener { _, cameraPosition, _ ->
            val zoomLevel = cameraPosition.zoomLevel
            val previousZoomLevel = currentZoomLevel
            val mode = MarkerVisibilityPolicy.modeFor(zoomLevel)
            currentZoomLevel = zoomLevel
            if (previousZoomLevel != zoomLevel) {
                Log.d("CallPointerMarkers", "camera idle zoom=$zoomLevel mode=$mode")
            }
            renderMarkers()
        }
    }

    private fun renderMarkers() {
        // Each early return leaves the map untouched; the layer is created on the first successful
        // pass and reused afterwards.
        val kakaoMap = currentKakaoMap ?: return
        val labelManager = kakaoMap.getLabelManager() ?: return
        val layer = markerLayer ?: labelManager
            .addLayer(
                LabelLayerOptions
                    .from("callpointer_places")
                    .setClickable(true)
                    .setZOrder(20000),
            )
            ?.also { markerLayer = it } ?: return
        // Duplicate ids keep only their first occurrence, then the visibility policy, coordinate
        // check and viewport check drop places before a MarkerVisual is built for each survivor.
        val visibleTargets = places
            .asSequence()
            .distinctBy { place -> place.id }
            .filter { place ->
                MarkerVisibilityPolicy.isVisible(
                    place = place,
                    enabledTypes = visibleTypes,
                    zoomLevel = currentZoomLevel,
                )
            }
            .mapNotNull { place ->
                if (!place.hasValidCoordinate()) {
                    Log.w("CallPointerPlaces", "invalid coordinate id=${place.id}")
                    return@mapNotNull null
                }
                // Off-screen places are dropped; the camera listener re-runs this pass after every
                // move so they appear as the view reaches them.
                if (!kakaoMap.isInsideRenderedViewport(place)) {
                    return@mapNotNull null
                }
                val visual = MarkerVisual(
                    type = place.type,
                    isPopular = place.type == PlaceType.CALL_ZONE && place.isPopular,
                    label = MarkerVisibilityPolicy.labelFor(place, currentZoomLevel),
                )
                place.id to TargetMarker(place, visual)
            }
            .toMap()

        (renderedMarkers.keys - visibleTargets.keys).forEach { placeId ->
            renderedMarkers.remove(placeId)?.label?.remove()
        }

        visibleTargets.forEach { (placeId, target) ->
            val renderedMarker = renderedMarkers[placeId]
            // A marker is kept only when its visual and both coordinates match exactly; any
            // difference removes the old label and adds a new one.
            val alreadyRendered =
                renderedMarker != null &&
                    renderedMarker.visual == target.visual &&
                    renderedMarker.latitude == target.place.latitude &&
                    renderedMarker.longitude == target.place.longitude
            if (alreadyRendered) return@forEach

            renderedMarker?.label?.remove()
            renderedMarkers.remove(placeId)
            val place = target.place
            val visual = target.visual
            // Builds the bitmap once per distinct visual and reuses it for every place with that
            // visual.
            val bitmap = markerBitmaps.getOrPut(visual) {
                createMarkerBitmap(visual, density)
            }
            // Anchor (0.5, 1) puts the bottom centre of the bitmap on the coordinate.
            val style = LabelStyle.from(bitmap).setAnchorPoint(0.5f, 1f)
            // The tag carries the place id for the click handler; if addLabel returns null nothing
            // is recorded, so the next pass tries that place again.
            val label = layer.addLabel(
                LabelOptions
                    .from(
                        "callpointer_place_${place.id}",
                        LatLng.from(place.latitude, place.longitude),
                    )
                    .setStyles(style)
                    .setClickable(true)
                    .setTag(place.id),
            ) ?: return@forEach
            renderedMarkers[placeId] = RenderedMarker(
                label = label,
                visual = visual,
                latitude = place.latitude,
                longitude = place.longitude,
            )
            Log.v("CallPointerPlaces", "marker added id=${place.id}")
        }

        // Drops bitmaps whose visual no longer appears, e.g. when a zoom change alters label text,
        // so the cache only holds bitmaps in use.
        val retainedStyles = renderedMarkers.values.map { marker -> marker.visual }.toSet()
        markerBitmaps.keys.retainAll(retainedStyles)

        // Per-type counts of the targets feed only the log line below.
        val counts = visibleTargets.values
            .groupingBy { marker -> marker.place.type }
            .eachCount()
        val zoomMode = MarkerVisibilityPolicy.modeFor(currentZoomLevel)
        Log.d("CallPointerMarkers", "zoom=$currentZoomLevel mode=$zoomMode")
        Log.d(
            "CallPointerMarkers",
            "totalPlaces=${places.size} visiblePlaces=${visibleTargets.size} " +
                "callZone=${counts[PlaceType.CALL_ZONE] ?: 0} " +
                "delivery=${counts[PlaceType.DELIVERY] ?: 0} " +
                "restroom=${counts[PlaceType.RESTROOM] ?: 0} " +
                "custom=${counts[PlaceType.CUSTOM] ?: 0}",
        )
        // Reports the ids of all targets this pass, kept or newly added; a pass that returned
        // early reports nothing.
        onVisiblePlaceIdsChanged?.invoke(visibleTargets.keys.toSet())
    }

    /**
     * Takes the KakaoMap as receiver so viewport and toScreenPoint are read from the map being
     * rendered.
     */
    private fun KakaoMap.isInsideRenderedViewport(place: Place): Boolean {
        val bounds = viewport
        // An empty viewport, such as one not yet laid out, culls nothing.
        if (bounds.width() <= 0 || bounds.height() <= 0) return true
        val markerPoint = toScreenPoint(LatLng.from(place.latitude, place.longitude)) ?: return false
        // Keep markers a little beyond the visible edge so they don't pop in while panning.
        val marginPx = (density * 72f).roundToInt()
        return markerPoint.x in (bounds.left - marginPx)..(bounds.right + marginPx) &&
            markerPoint.y in (bounds.top - marginPx)..(bounds.bottom + marginPx)
    }

    private fun renderCurrentLocation() {
        val kakaoMap = currentKakaoMap ?: return
        val labelManager = kakaoMap.getLabelManager() ?: return
        val layer = currentLocationLayer ?: labelManager
            .addLayer(
                LabelLayerOptions
                    .from("callpointer_current_location")
                    .setClickable(false)
                    .setZOrder(30000),
            )
            ?.also { currentLocationLayer = it } ?: return

        // A null location removes the existing dot and leaves the layer empty.
        val location = currentLocation
        if (location == null) {
            currentLocationLabel?.remove()
            currentLocationLabel = null
            return
        }

        val position = LatLng.from(location.latitude, location.longitude)
        val existingLabel = currentLocationLabel
        // An existing label is moved rather than recreated, so the bitmap and style are built only
        // once.
        if (existingLabel != null) {
            existingLabel.moveTo(position)
            return
        }

        val bitmap = currentLocationBitmap ?: createCurrentLocationBitmap(density).also {
            currentLocationBitmap = it
        }
        // Centred anchor so the dot sits on the position, unlike the bottom-anchored pins.
        val style = LabelStyle.from(bitmap).setAnchorPoint(0.5f, 0.5f)
        currentLocationLabel = layer.addLabel(
            LabelOptions
                .from("callpointer_current_location", position)
                .setStyles(style),
        )
        Log.d("CallPointerMap", "current location marker generation=$generation")
    }

    /**
     * Both temporary layers are created if needed and cleared on every call, so at most one
     * destination marker is on the map at a time.
     */
    private fun renderDestinationMarkers(moveCamera: Boolean) {
        val kakaoMap = currentKakaoMap ?: return
        val labelManager = kakaoMap.getLabelManager() ?: return
        val searchLayer = searchPlaceLayer ?: labelManager
            .addLayer(
                LabelLayerOptions
                    .from("callpointer_search_place")
                    .setClickable(true)
                    .setZOrder(25000),
            )
            ?.also { searchPlaceLayer = it } ?: return
        val mapPointTargetLayer = mapPointLayer ?: labelManager
            .addLayer(
                LabelLayerOptions
                    .from("callpointer_map_point")
                    .setClickable(true)
                    .setZOrder(26000),
            )
            ?.also { mapPointLayer = it } ?: return
        searchLayer.removeAll()
        mapPointTargetLayer.removeAll()

        val destination = selectedDestination
        // A DB_PLACE destination, or none, gets no temporary marker; the cleared layers stay
        // empty.
        if (destination == null || destination.sourceType == DestinationSourceType.DB_PLACE) {
            Log.d("CallPointerSearchMap", "temporary markers cleared generation=$generation")
            return
        }
        val targetLayer = when (destination.sourceType) {
            DestinationSourceType.KAKAO_SEARCH -> searchLayer
            DestinationSourceType.MAP_POINT -> mapPointTargetLayer
            DestinationSourceType.DB_PLACE -> return
        }
        val bitmap = when (destination.sourceType) {
            DestinationSourceType.KAKAO_SEARCH -> searchPlaceBitmap ?: createSearchPlaceBitmap(density).also {
                searchPlaceBitmap = it
            }
            DestinationSourceType.MAP_POINT -> mapPointBitmap ?: createMapPointBitmap(density).also {
                mapPointBitmap = it
            }
            DestinationSourceType.DB_PLACE -> return
        }
        val style = LabelStyle.from(bitmap).setAnchorPoint(0.5f, 1f)
        // The label id embeds the source type name; if addLabel returns null the camera is not
        // moved.
        targetLayer.addLabel(
            LabelOptions
                .from(
                    "callpointer_destination_${destination.sourceType}",
                    LatLng.from(destination.latitude, destination.longitude),
                )
                .setStyles(style),
        ) ?: return
        Log.d(
            "CallPointerSearchMap",
            "temporary marker rendered source=${destination.sourceType} generation=$generation",
        )
        if (moveCamera) {
            // Centres on the destination at zoom 16 with a 500 ms animation.
            kakaoMap.moveCamera(
                CameraUpdateFactory.newCenterPosition(
                    LatLng.from(destination.latitude, destination.longitude),
                    16,
                ),
                CameraAnimation.from(500),
            )
            Log.d("CallPointerSearchMap", "camera moved source=${destination.sourceType} generation=$generation")
        }
    }

    /**
     * Without a map the request stays stored and onMapReady applies it; the id is recorded only
     * after moveCamera, so each request moves the camera once.
     */
    private fun applyCameraRequest() {
        val kakaoMap = currentKakaoMap ?: return
        val request = cameraRequest ?: return
        if (request.id == handledCameraRequestId) return

        kakaoMap.moveCamera(
            CameraUpdateFactory.newCenterPosition(
                LatLng.from(request.target.latitude, request.target.longitude),
                16,
            ),
            CameraAnimation.from(500),
        )
        handledCameraRequestId = request.id
        Log.d("CallPointerMap", "move to current location generation=$generation request=${request.id}")
    }

    private fun applyFocusRequest() {
        val kakaoMap = currentKakaoMap ?: return
        val request = focusRequest ?: return
        // A focus request applies only to the destination it names; a mismatch is not marked
        // handled, so it applies later once selectedDestination carries that key.
        if (selectedDestination?.selectionKey != request.destinationId) return
        if (request.id == handledFocusRequestId) return

        // Unlike camera requests, the zoom comes from the request itself.
        kakaoMap.moveCamera(
            CameraUpdateFactory.newCenterPosition(
                LatLng.from(request.latitude, request.longitude),
                request.zoomLevel,
            ),
            CameraAnimation.from(500),
        )
        // Recorded after the move so later updates carrying the same request leave the camera
        // alone.
        handledFocusRequestId = request.id
        Log.d(
            "CallPointerSearchMap",
            "preview camera moved generation=$generation request=${request.id} zoom=${request.zoomLevel}",
        )
    }

}
