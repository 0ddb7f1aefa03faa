/*
 * Owns one Kakao MapView at a time and draws ride posts, nearby users and the device location on
 * it as labels in three layers. The host calls create to build the view, resume and pause to
 * follow its lifecycle, update to push data and callbacks, and release or dispose to tear it down;
 * create can run again only after dispose. update stores everything in fields and redraws only the
 * affected layers, while onMapReady and zoom changes redraw all three from the same fields, so
 * data pushed before the map is ready still appears. Label taps are mapped back through each
 * label's tag to a post or user and handed to the stored callbacks.
 */
package com.synovia.callpointer.ui.together

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.synovia.callpointer.domain.model.NearbyUser
import com.synovia.callpointer.domain.model.RideLocationMode
import com.synovia.callpointer.domain.model.RidePost
import com.synovia.callpointer.domain.model.RidePostType
import com.synovia.callpointer.ui.home.LocationPoint
import com.kakao.vectormap.KakaoMap
import com.kakao.vectormap.KakaoMapReadyCallback
import com.kakao.vectormap.LatLng
import com.kakao.vectormap.MapLifeCycleCallback
import com.kakao.vectormap.MapView
import com.kakao.vectormap.camera.CameraAnimation
import com.kakao.vectormap.camera.CameraUpdateFactory
import com.kakao.vectormap.label.LabelLayer
import com.kakao.vectormap.label.LabelLayerOptions
import com.kakao.vectormap.label.LabelOptions
import com.kakao.vectormap.label.LabelStyle

internal class TogetherMapOwner {
    private var mapView: MapView? = null
    private var kakaoMap: KakaoMap? = null
    private var postsLayer: LabelLayer? = null
    private var locationLayer: LabelLayer? = null
    private var usersLayer: LabelLayer? = null
    private var posts: List<RidePost> = emptyList()
    private var nearbyUsers: List<NearbyUser> = emptyList()
    /**
     * Every post type starts enabled until update supplies a set.
     */
    private var enabledTypes: Set<RidePostType> = RidePostType.entries.toSet()
    private var currentLocation: LocationPoint? = null
    private var cameraRequest: TogetherCameraRequest? = null
    /**
     * Id of the last camera request applied; -1 before any, and reset to -1 by dispose so a
     * rebuilt map re-applies the pending request.
     */
    private var handledCameraRequest = -1
    private var onPostSelected: ((RidePost) -> Unit)? = null
    private var onNearbyUserSelected: ((NearbyUser) -> Unit)? = null
    private var generation = 0
    /**
     * At 10 or below, post and user labels are hidden; at 13 or below, bubbleText is called with
     * true.
     */
    private var zoomLevel = 15
    private var density = 1f
    /**
     * These lists hold the bitmaps behind the labels each layer currently shows, and are cleared
     * whenever that layer is redrawn or disposed.
     */
    private val markerBitmaps = mutableListOf<Bitmap>()
    private val userBitmaps = mutableListOf<Bitmap>()
    private val locationBitmaps = mutableListOf<Bitmap>()

    fun update(
        posts: List<RidePost>,
        nearbyUsers: List<NearbyUser>,
        enabledTypes: Set<RidePostType>,
        currentLocation: LocationPoint?,
        cameraRequest: TogetherCameraRequest?,
        onPostSelected: (RidePost) -> Unit,
        onNearbyUserSelected: (NearbyUser) -> Unit
    ) {
        // Comparisons must run before the fields are overwritten below.
        val postsChanged = this.posts != posts || this.enabledTypes != enabledTypes
        val usersChanged = this.nearbyUsers != nearbyUsers
        val currentChanged = this.currentLocation != currentLocation
        // Post and user layers care only whether a location exists, because postsForPostLayer
        // takes currentLocation != null; a moved location redraws just the location label.
        val currentPresenceChanged = (this.currentLocation == null) != (currentLocation == null)
        this.posts = posts
        this.nearbyUsers = nearbyUsers
        this.enabledTypes = enabledTypes
        this.currentLocation = currentLocation
        this.cameraRequest = cameraRequest
        this.onPostSelected = onPostSelected
        this.onNearbyUserSelected = onNearbyUserSelected
        if (postsChanged || usersChanged || currentPresenceChanged) {
            renderPosts()
            renderUsers()
        }
        // The location label depends on posts and enabledTypes through ownActiveCurrentPost, so a
        // change to either redraws it; a users-only change does not.
        if (currentChanged || postsChanged) {
            renderLocation()
        }
        // Runs on every update; the id check inside makes a repeated request a no-op.
        applyCameraRequest()
    }

    fun create(context: Context, resumeImmediately: Boolean): MapView {
        // Throws IllegalStateException if a view is still held, so dispose must come first.
        check(mapView == null)
        // Takes a fresh number from the shared generations counter, used only to tag log lines.
        generation = generations.incrementAndGet()
        density = context.resources.displayMetrics.density
        val view = MapView(context)
        // Manual finish is requested, and dispose calls view.finish() itself.
        view.setFinishManually(true)
        mapView = view
        Log.d("CallPointerTogetherMap", "create generation=$generation")
        view.start(object : MapLifeCycleCallback() {
            override fun onMapDestroy() {
                Log.d("CallPointerTogetherMap", "destroy generation=$generation")
            }

            override fun onMapError(error: Exception) {
                Log.e("CallPointerTogetherMap", "error type=${error.javaClass.simpleName}")
            }
        }, object : KakaoMapReadyCallback() {
            override fun onMapReady(map: KakaoMap) {
                // Ignores a ready callback for a view that was disposed or replaced before its map
                // loaded.
                if (mapView !== view) return
                kakaoMap = map
                zoomLevel = map.zoomLevel
                // Returns true only when the tag matches an item and a callback is set; e.g. tag
                // 42 on the posts layer invokes onPostSelected for the post with id 42. A location
                // dot has a null tag, so it returns false.
                map.setOnLabelClickListener { _, layer, label ->
                    val id = label.tag as? Number?
                    val idValue = id?.toLong()
                    when (layer.layerId) {
                        "callpointer_ride_posts" -> posts.firstOrNull { it.id == idValue }
                            ?.let { onPostSelected?.invoke(it) } != null
                        "callpointer_together_users" -> nearbyUsers.firstOrNull { it.userId == idValue }
                            ?.let { onNearbyUserSelected?.invoke(it) } != null
                        "callpointer_together_location" -> ownActiveCurrentPost()?.takeIf { it.id == idValue }
                            ?.let { onPostSelected?.invoke(it) } != null
                        else -> false
                    }
                }
                // Redraws only on a real zoom change, e.g. 12 to 14 flips bubbleText's argument to
                // false; pans at the same zoom are ignored.
                map.setOnCameraMoveEndListener { _, position, _ ->
                    if (zoomLevel != position.zoomLevel) {
                        zoomLevel = position.zoomLevel
                        renderPosts()
                        renderUsers()
                        renderLocation()
                    }
                }
                // Draws whatever update stored before the map was ready and applies any pending
                // camera request.
                renderPosts()
                renderUsers()
                renderLocation()
                applyCameraRequest()
                Log.d("CallPointerTogetherMap", "ready generation=$generation")
            }

            // Initial camera position and zoom used when the map first loads.
            override fun getPosition(): LatLng = LatLng.from(37.5036, 126.766)

            override fun getZoomLevel(): Int = 15
        })
        if (resumeImmediately) resume()
        return view
    }

    fun resume() {
        mapView?.resume()
    }

    fun pause() {
        mapView?.pause()
    }

    fun release(view: MapView) {
        // A stale view from an earlier create is ignored so it cannot tear down the current map.
        if (mapView === view) dispose("AndroidView release")
    }

    fun dispose(reason: String) {
        // A second dispose returns here and does nothing.
        val view = mapView ?: return
        mapView = null
        Log.d("CallPointerTogetherMap", "dispose generation=$generation reason=$reason")
        kakaoMap?.setOnLabelClickListener(null)
        kakaoMap?.setOnCameraMoveEndListener(null)
        postsLayer?.removeAll()
        locationLayer?.removeAll()
        usersLayer?.removeAll()
        postsLayer = null
        locationLayer = null
        usersLayer = null
        kakaoMap = null
        handledCameraRequest = -1
        markerBitmaps.clear()
        userBitmaps.clear()
        locationBitmaps.clear()
        onPostSelected = null
        onNearbyUserSelected = null
        // The view is paused before it is finished.
        view.pause()
        view.finish()
    }

    private fun renderPosts() {
        val map = kakaoMap ?: return
        val manager = map.labelManager ?: return
        // The layer is created on first use; if addLayer returns null nothing is drawn and the
        // next render tries again. Z order 20000 places posts under users (25000) and the location
        // (30000).
        val layer = postsLayer ?: manager.addLayer(
            LabelLayerOptions.from("callpointer_ride_posts").setClickable(true).setZOrder(20_000)
        )?.also { postsLayer = it } ?: return
        layer.removeAll()
        markerBitmaps.clear()
        // The layer is emptied first, so zooming out to 10 or below clears every post label.
        if (zoomLevel <= 10) return
        // Type filtering happens after postsForPostLayer, so disabled types are dropped from
        // whatever it returns.
        postsForPostLayer(posts, nearbyUsers, currentLocation != null)
            .filter { it.type in enabledTypes }
            .forEach { post ->
                val bitmap = createRideBubble(post.type, post.bubbleText(zoomLevel <= 13), density)
                markerBitmaps.add(bitmap)
                layer.addLabel(
                    LabelOptions.from(
                        "ride_${post.id}",
                        LatLng.from(post.latitude, post.longitude)
                    )
                        .setStyles(LabelStyle.from(bitmap).setAnchorPoint(0.5f, 1f))
                        .setClickable(true)
                        .setTag(post.id)
                )
            }
        // Logs the count of posts that passed the same filter as the labels just added.
        Log.d(
            "CallPointerTogetherMap",
            "rendered count=${postsForPostLayer(posts, nearbyUsers, currentLocation != null).count { it.type in enabledTypes }} zoom=$zoomLevel"
        )
    }

    private fun renderLocation() {
        val map = kakaoMap ?: return
        val manager = map.labelManager ?: return
        val layer = locationLayer ?: manager.addLayer(
            LabelLayerOptions.from("callpointer_together_location").setClickable(true).setZOrder(30_000)
        )?.also { locationLayer = it } ?: return
        layer.removeAll()
        locationBitmaps.clear()
        val location = currentLocation ?: return
        // Your own ACTIVE, CURRENT-mode post replaces the dot with its bubble, but only if its
        // type is enabled and zoom is above 10; the plain dot shows at every zoom.
        val activePost = ownActiveCurrentPost()?.takeIf {
            it.type in enabledTypes && zoomLevel > 10
        }
        val bitmap = activePost?.let {
            createRideBubble(it.type, it.bubbleText(zoomLevel <= 13), density)
        } ?: createDotBitmap(density, Color.rgb(37, 99, 235))
        locationBitmaps.add(bitmap)
        layer.addLabel(
            LabelOptions.from("together_location", LatLng.from(location.latitude, location.longitude))
                .setStyles(LabelStyle.from(bitmap).setAnchorPoint(0.5f, if (activePost == null) 0.5f else 1f))
                .setClickable(activePost != null)
                .setTag(activePost?.id)
        )
    }

    private fun renderUsers() {
        val map = kakaoMap ?: return
        val manager = map.labelManager ?: return
        val layer = usersLayer ?: manager.addLayer(
            LabelLayerOptions.from("callpointer_together_users").setClickable(true).setZOrder(25_000)
        )?.also { usersLayer = it } ?: return
        layer.removeAll()
        userBitmaps.clear()
        if (zoomLevel <= 10) return
        // Duplicate user ids keep only their first entry, so label ids like nearby_7 stay unique.
        nearbyUsers.distinctBy { it.userId }.forEach { user ->
            val post = user.activeRidePost?.takeIf {
                it.locationMode == RideLocationMode.CURRENT && it.type in enabledTypes
            }
            val bitmap = post?.let { createRideBubble(it.type, it.bubbleText(zoomLevel <= 13), density) }
                ?: createUserBitmap(density)
            userBitmaps.add(bitmap)
            layer.addLabel(
                LabelOptions.from("nearby_${user.userId}", LatLng.from(user.latitude, user.longitude))
                    .setStyles(LabelStyle.from(bitmap).setAnchorPoint(0.5f, 1f))
                    .setClickable(true)
                    .setTag(user.userId)
            )
        }
    }

    /**
     * Picks the first match in list order, even if several posts qualify.
     */
    private fun ownActiveCurrentPost(): RidePost? = posts.firstOrNull {
        it.isMine && it.status == "ACTIVE" && it.locationMode == RideLocationMode.CURRENT
    }

    private fun applyCameraRequest() {
        val map = kakaoMap ?: return
        val request = cameraRequest ?: return
        if (request.id == handledCameraRequest) return
        // Centres on the request at zoom 16 with a 450 ms animation; the move-end listener then
        // redraws if the zoom changed.
        map.moveCamera(
            CameraUpdateFactory.newCenterPosition(
                LatLng.from(request.latitude, request.longitude),
                16
            ),
            CameraAnimation.from(450)
        )
        // Recorded only after the move, so a request arriving before the map is ready stays
        // pending until onMapReady.
        handledCameraRequest = request.id
    }
}
