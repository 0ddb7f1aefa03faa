/*
 * Hosts a map inside Compose and draws the bitmaps used as its markers. KakaoMapView keeps one
 * remembered KakaoMapViewOwner for as long as it stays in composition. After each composition it
 * pushes the newest data and callbacks into that owner, relays host lifecycle events to it, and
 * lets AndroidView create and release the underlying view through it. The marker functions size a
 * bitmap from the screen density, paint a pin, bubble or dot onto a Canvas and return it,
 * allocating a new Bitmap on every call.
 */
package com.synovia.callpointer.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.PlaceType
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/**
 * Fixed layer ids give each marker group its own stable name: places, current location, search
 * result and picked map point.
 */
private const val PLACE_LAYER_ID = "callpointer_places"
private const val CURRENT_LOCATION_LAYER_ID = "callpointer_current_location"
private const val SEARCH_PLACE_LAYER_ID = "callpointer_search_place"
private const val MAP_POINT_LAYER_ID = "callpointer_map_point"

@Composable
fun KakaoMapView(
    places: List<Place>,
    visibleTypes: Set<PlaceType>,
    currentLocation: LocationPoint?,
    selectedDestination: DestinationSelection?,
    cameraRequest: MapCameraRequest?,
    focusRequest: MapFocusRequest?,
    onPlaceSelected: (Place?) -> Unit,
    onMapPointSelected: (Double, Double) -> Unit,
    onVisiblePlaceIdsChanged: (Set<Long>) -> Unit,
    modifier: Modifier = Modifier
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // remember keeps one owner across recompositions, so the view, the effect below and the
    // updates all talk to the same instance.
    val mapOwner = remember { KakaoMapViewOwner() }

    // SideEffect runs after every successful composition, so the owner always holds the latest
    // lists and the latest callback lambdas, including ones that capture fresh state.
    SideEffect {
        mapOwner.updateContent(
            places = places,
            visibleTypes = visibleTypes,
            currentLocation = currentLocation,
            selectedDestination = selectedDestination,
            cameraRequest = cameraRequest,
            focusRequest = focusRequest,
            onPlaceSelected = onPlaceSelected,
            onMapPointSelected = onMapPointSelected,
            onVisiblePlaceIdsChanged = onVisiblePlaceIdsChanged
        )
    }

    // Forward host lifecycle events to the map and tear it down when leaving composition
    DisposableEffect(mapOwner, lifecycleOwner) {
        // The strings passed to resume, pause and dispose are reasons that are handed to the owner
        // alongside each call.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapOwner.resume("activity resume")
                Lifecycle.Event.ON_PAUSE -> mapOwner.pause("activity pause")
                Lifecycle.Event.ON_DESTROY -> mapOwner.dispose("activity destroy")
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Leaving composition, or a change of either key, removes the observer and disposes the
        // owner. A key change then re-runs the effect and attaches a new observer, so no stale
        // observer keeps calling into the owner.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapOwner.dispose("HOME composition dispose")
        }
    }

    // The factory runs once per view and records whether the host is already at least RESUMED at
    // that moment. onRelease is invoked when AndroidView drops the view for good.
    AndroidView(
        factory = { context ->
            mapOwner.create(
                context = context,
                resumeImmediately = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            )
        },
        modifier = modifier,
        onRelease = mapOwner::release
    )
}

/**
 * CUSTOM places get a text bubble instead. Every other type gets a pin, whose size at density 2
 * works out like this: a plain pin is 96 px, giving width 96 and height round(111.36) = 111; a
 * popular pin is 112 px, giving 112 by 130.
 */
internal fun createMarkerBitmap(visual: MarkerVisual, density: Float): Bitmap {
    if (visual.type == PlaceType.CUSTOM) {
        return createCustomMarkerBitmap(
            label = visual.label,
            density = density
        )
    }

    val markerSize = (if (visual.isPopular) 56f else 48f) * density
    // The floors keep a readable size on low-density screens. At density 0.75 the 36 px size is
    // raised to width 48, and the computed height of 42 is raised to 56.
    val width = markerSize.roundToInt().coerceAtLeast(48)
    val height = (markerSize * 1.16f).roundToInt().coerceAtLeast(56)
    val centerX = width / 2f
    val headCenter = width * 0.43f
    val headRadius = width * 0.31f
    val color = when (visual.type) {
        PlaceType.CALL_ZONE -> AndroidColor.rgb(229, 57, 53)
        PlaceType.DELIVERY -> AndroidColor.rgb(30, 136, 229)
        PlaceType.RESTROOM -> AndroidColor.rgb(0, 137, 123)
        PlaceType.CUSTOM -> AndroidColor.rgb(142, 36, 170)
    }
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    // The tail triangle starts at two points about 45 degrees below the head's sides and ends at a
    // tip at 94% of the height. It is drawn first so the head circle covers its base.
    val tail = Path().apply {
        moveTo(centerX - headRadius * 0.55f, headCenter + headRadius * 0.55f)
        lineTo(centerX, height * 0.94f)
        lineTo(centerX + headRadius * 0.55f, headCenter + headRadius * 0.55f)
        close()
    }
    canvas.drawPath(tail, fill)

    if (visual.isPopular) {
        val starRing = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = AndroidColor.rgb(255, 179, 0)
        }
        // The amber circle is 3 dp wider than the head and is drawn before it, so only a ring
        // shows around the popular pin.
        canvas.drawCircle(centerX, headCenter, headRadius + 3f * density, starRing)
    }

    canvas.drawCircle(centerX, headCenter, headRadius, fill)
    canvas.drawCircle(
        centerX,
        headCenter,
        headRadius * 0.62f,
        Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = AndroidColor.WHITE }
    )

    val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        textAlign = Paint.Align.CENTER
        textSize = 14f * density
        typeface = Typeface.DEFAULT_BOLD
    }
    // ascent is negative, so subtracting the mean of ascent and descent puts the text's vertical
    // middle on the head's center.
    val baseline = headCenter - (text.ascent() + text.descent()) / 2f
    canvas.drawText(visual.label, centerX, baseline, text)
    return bitmap
}

private fun createCustomMarkerBitmap(
    label: String,
    density: Float
): Bitmap {
    val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AndroidColor.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 13f * density
        typeface = Typeface.DEFAULT_BOLD
    }
    val padding = 12f * density
    // The width is the label width plus 12 dp of padding on each side, clamped to 52–92 dp. At
    // density 2 a 60 px label gives 60 + 48 = 108, which lies inside the 104–184 range.
    val width = (text.measureText(label) + padding * 2f)
        .roundToInt()
        .coerceIn((52f * density).roundToInt(), (92f * density).roundToInt())
    val height = (48f * density).roundToInt()
    // The bubble fills the top 72% of the height, and the tail uses the rest. At density 2 the
    // height is 96 px, so the bubble ends at 69.12 px.
    val bubbleBottom = height * 0.72f
    val centerX = width / 2f
    val color = AndroidColor.rgb(126, 34, 206)
    val background = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
    }
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    // Insetting the bubble by 1 dp keeps its anti-aliased edge inside the bitmap. The 12 dp
    // padding value also serves as the corner radius.
    canvas.drawRoundRect(
        1f * density,
        1f * density,
        width - 1f * density,
        bubbleBottom,
        padding,
        padding,
        background
    )
    val tail = Path().apply {
        // The tail starts 1 dp above the bubble's bottom, so the two shapes overlap and no seam
        // shows between them.
        moveTo(centerX - 7f * density, bubbleBottom - 1f * density)
        lineTo(centerX, height - 1f * density)
        lineTo(centerX + 7f * density, bubbleBottom - 1f * density)
        close()
    }
    canvas.drawPath(tail, background)
    canvas.drawText(
        label,
        centerX,
        bubbleBottom / 2f - (text.ascent() + text.descent()) / 2f,
        text
    )
    return bitmap
}

internal fun createCurrentLocationBitmap(density: Float): Bitmap {
    // The size is 32 dp with a floor of 32 px. For example, density 3 gives a 96 px square.
    val size = (32f * density).roundToInt().coerceAtLeast(32)
    val center = size / 2f
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val outerRing = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AndroidColor.argb(55, 37, 99, 235)
    }
    // The radius is one dp short of the half-size so the translucent halo, with alpha 55, is not
    // clipped at the edges.
    canvas.drawCircle(center, center, center - density, outerRing)

    val inner = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = AndroidColor.WHITE }
    // A 6 dp blue core drawn over an 8 dp white disc leaves a 2 dp white border.
    canvas.drawCircle(center, center, 8f * density, inner)
    val core = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = AndroidColor.rgb(37, 99, 235)
    }
    canvas.drawCircle(center, center, 6f * density, core)
    return bitmap
}

internal fun createSearchPlaceBitmap(density: Float): Bitmap {
    val width = (54f * density).roundToInt().coerceAtLeast(54)
    val height = (64f * density).roundToInt().coerceAtLeast(64)
    val centerX = width / 2f
    val headCenter = width * 0.42f
    val headRadius = width * 0.29f
    val color = AndroidColor.rgb(30, 64, 175)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    val tail = Path().apply {
        moveTo(centerX - headRadius * 0.55f, headCenter + headRadius * 0.55f)
        lineTo(centerX, height * 0.95f)
        lineTo(centerX + headRadius * 0.55f, headCenter + headRadius * 0.55f)
        close()
    }
    canvas.drawPath(tail, fill)
    val halo = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = AndroidColor.WHITE }
    // The white circle is 2 dp larger than the head and drawn first, which outlines the head in
    // white.
    canvas.drawCircle(centerX, headCenter, headRadius + 2f * density, halo)
    canvas.drawCircle(centerX, headCenter, headRadius, fill)

    // Magnifier glyph: lens circle plus handle
    val markerGlyph = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = AndroidColor.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2.5f * density
        strokeCap = Paint.Cap.ROUND
    }
    // The lens sits 2 dp up and to the left of the head's center. The handle runs at 45 degrees
    // from +2 dp to +7 dp down and to the right, and the round caps soften its ends.
    canvas.drawCircle(centerX - 2f * density, headCenter - 2f * density, 5f * density, markerGlyph)
    canvas.drawLine(
        centerX + 2f * density,
        headCenter + 2f * density,
        centerX + 7f * density,
        headCenter + 7f * density,
        markerGlyph
    )
    return bitmap
}

internal fun createMapPointBitmap(density: Float): Bitmap {
    // The pin uses the same geometry as the search pin (54 × 64 dp with pixel floors) but has an
    // orange fill.
    val width = (54f * density).roundToInt().coerceAtLeast(54)
    val height = (64f * density).roundToInt().coerceAtLeast(64)
    val centerX = width / 2f
    val headCenter = width * 0.42f
    val headRadius = width * 0.29f
    val color = AndroidColor.rgb(245, 124, 0)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    val tail = Path().apply {
        moveTo(centerX - headRadius * 0.55f, headCenter + headRadius * 0.55f)
        lineTo(centerX, height * 0.95f)
        lineTo(centerX + headRadius * 0.55f, headCenter + headRadius * 0.55f)
        close()
    }
    canvas.drawPath(tail, fill)
    canvas.drawCircle(
        centerX,
        headCenter,
        headRadius + 2f * density,
        Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = AndroidColor.WHITE }
    )
    canvas.drawCircle(centerX, headCenter, headRadius, fill)
    // The 5 dp white dot marks the pin's center in place of a glyph.
    canvas.drawCircle(
        centerX,
        headCenter,
        5f * density,
        Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = AndroidColor.WHITE }
    )
    return bitmap
}

/**
 * These are log tags that separate output about the map, markers, places and search map.
 */
private const val MAP_LOG_TAG = "CallPointerMap"
private const val MARKERS_LOG_TAG = "CallPointerMarkers"
private const val PLACES_LOG_TAG = "CallPointerPlaces"
private const val SEARCH_MAP_LOG_TAG = "CallPointerSearchMap"
/**
 * Both counters are shared across the process and start at zero. AtomicInteger keeps their reads
 * and updates atomic across threads.
 */
internal val mapGeneration = AtomicInteger(0)
internal val activeMapViews = AtomicInteger(0)
