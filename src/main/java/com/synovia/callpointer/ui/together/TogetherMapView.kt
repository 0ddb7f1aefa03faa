/*
 * Hosts a map view inside Compose through one remembered TogetherMapOwner. After every composition
 * it pushes the latest posts, users, enabled types, location, camera request and callbacks into
 * the owner, and it forwards resume, pause and destroy events from the lifecycle. AndroidView
 * builds the view through the owner's create and hands it back through release. The top-level
 * helpers pick which posts go on the post layer and draw the marker bitmaps: coloured bubbles with
 * a downward arrow, and haloed dots.
 */
package com.synovia.callpointer.ui.together

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
import com.synovia.callpointer.domain.model.NearbyUser
import com.synovia.callpointer.domain.model.RideLocationMode
import com.synovia.callpointer.domain.model.RidePost
import com.synovia.callpointer.domain.model.RidePostType
import com.synovia.callpointer.ui.home.LocationPoint
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

@Composable
fun TogetherMapView(
    posts: List<RidePost>,
    nearbyUsers: List<NearbyUser>,
    enabledTypes: Set<RidePostType>,
    currentLocation: LocationPoint?,
    cameraRequest: TogetherCameraRequest?,
    onPostSelected: (RidePost) -> Unit,
    onNearbyUserSelected: (NearbyUser) -> Unit,
    modifier: Modifier = Modifier
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // remember keeps a single owner across recompositions, so create, update, lifecycle calls and
    // release all reach the same instance.
    val mapOwner = remember { TogetherMapOwner() }
    // SideEffect runs only after a composition is applied, so the owner always holds the newest
    // data and callback lambdas rather than ones captured earlier.
    SideEffect {
        mapOwner.update(posts, nearbyUsers, enabledTypes, currentLocation, cameraRequest, onPostSelected, onNearbyUserSelected)
    }
    // Keyed on both owner and lifecycle owner, so a new lifecycle owner removes the old observer
    // and registers a fresh one.
    DisposableEffect(mapOwner, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapOwner.resume()
                Lifecycle.Event.ON_PAUSE -> mapOwner.pause()
                Lifecycle.Event.ON_DESTROY -> mapOwner.dispose("activity destroy")
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // dispose is reached both from ON_DESTROY and from leaving the composition, each call
            // with its own reason text.
            mapOwner.dispose("Together composition dispose")
        }
    }
    AndroidView(
        factory = { context ->
            mapOwner.create(context, lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        },
        modifier = modifier,
        onRelease = mapOwner::release
    )
}

private const val POSTS_LAYER = "callpointer_ride_posts"
private const val USERS_LAYER = "callpointer_together_users"
private const val LOCATION_LAYER = "callpointer_together_location"
private const val LOG_TAG = "CallPointerTogetherMap"
internal val generations = AtomicInteger()

/**
 * Keeps the first post for each id, then only MAP_POINT posts; e.g. ids [a, a, b] with b not
 * MAP_POINT gives [a].
 */
fun postsForPostLayer(
    posts: List<RidePost>,
    nearbyUsers: List<NearbyUser>,
    ownCurrentLocationAvailable: Boolean = false
): List<RidePost> =
    posts
        .distinctBy { it.id }
        .filter { it.locationMode == RideLocationMode.MAP_POINT }

/**
 * Compact mode uses the first two characters of the type name; otherwise it uses the message cut
 * to 12 characters. Either way, a space and the participation label follow.
 */
fun RidePost.bubbleText(compact: Boolean = false): String {
    val prefix = if (compact) type.displayName.take(2) else message.markerSummary(12)
    return "$prefix $participationLabel"
}

/**
 * Runs of whitespace become single spaces. Longer text keeps maxLength−1 characters plus "…", so
 * 20 characters with maxLength 12 become 11 characters plus "…".
 */
fun String.markerSummary(maxLength: Int = 18): String {
    val compacted = trim().replace(Regex("\\s+"), " ")
    return if (compacted.length <= maxLength) compacted else compacted.take(maxLength - 1) + "…"
}

private fun rideColor(type: RidePostType): Int = when (type) {
    RidePostType.TAXTLE -> Color.rgb(37, 99, 235)
    RidePostType.PICKUP_REQUEST -> Color.rgb(234, 88, 12)
    RidePostType.SUPPORT_CAR -> Color.rgb(22, 163, 74)
}

internal fun createRideBubble(
    type: RidePostType,
    text: String,
    density: Float
): Bitmap {
    val padX = 14f * density
    val height = (46f * density).roundToInt().toFloat()
    val arrow = 10f * density
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 12f * density
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }
    val textWidth = paint.measureText(text)
    // Text width plus 14dp of padding on each side, clamped to 48–230dp; at density 2, 100px of
    // text gives 156px.
    val width = (textWidth + padX * 2).roundToInt().coerceIn((48f * density).toInt(), (230f * density).toInt())
    // The bubble body takes the height minus the 10dp arrow.
    val bubbleHeight = height - arrow
    val bitmap = Bitmap.createBitmap(width, height.roundToInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = rideColor(type) }
    canvas.drawRoundRect(
        1f,
        1f,
        width - 1f,
        bubbleHeight,
        12f * density,
        12f * density,
        fill
    )
    val path = Path().apply {
        // The 12dp-wide arrow starts 1px above the body's bottom edge so the two overlap, and its
        // tip touches the bitmap's bottom centre.
        moveTo(width / 2f - 6f * density, bubbleHeight - 1f)
        lineTo(width / 2f, height)
        lineTo(width / 2f + 6f * density, bubbleHeight - 1f)
        close()
    }
    canvas.drawPath(path, fill)
    canvas.drawText(
        text,
        width / 2f,
        bubbleHeight / 2f - (paint.descent() + paint.ascent()) / 2f,
        paint
    )
    return bitmap
}

internal fun createDotBitmap(density: Float, color: Int): Bitmap {
    val size = (30f * density).roundToInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val center = size / 2f
    // Same hue as the dot at alpha 55, inset 1dp from the bitmap edge; a 7dp white ring and a 5dp
    // dot are drawn over it.
    val halo = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.argb(55, Color.red(color), Color.green(color), Color.blue(color)) }
    canvas.drawCircle(center, center, center - density, halo)
    val white = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE }
    canvas.drawCircle(center, center, 7f * density, white)
    val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    canvas.drawCircle(center, center, 5f * density, dot)
    return bitmap
}

/**
 * Reuses the TAXTLE bubble colour with a fixed label.
 */
internal fun createUserBitmap(density: Float): Bitmap =
    createRideBubble(RidePostType.TAXTLE, "기사", density)
