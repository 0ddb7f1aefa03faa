/*
 * Stand-in for the Kakao Maps vector SDK (com.kakao.vectormap), a native map renderer that no
 * registry here serves. Only the members the app calls exist. Nothing is drawn: the map keeps its
 * camera, label layers, labels and listeners in memory, projects coordinates onto the view with Web
 * Mercator, and reports ready, camera-move-end, label and terrain clicks the way the SDK does, so
 * tests can find labels and fire clicks (performLabelClick, performTerrainClick) on a started map.
 */
package com.kakao.vectormap

import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import com.kakao.vectormap.camera.CameraAnimation
import com.kakao.vectormap.camera.CameraPosition
import com.kakao.vectormap.camera.CameraUpdate
import com.kakao.vectormap.label.Label
import com.kakao.vectormap.label.LabelLayer
import com.kakao.vectormap.label.LabelManager
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.tan

object KakaoMapSdk {
    var appKey: String? = null
        private set

    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}

class LatLng private constructor(val latitude: Double, val longitude: Double) {
    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "LatLng($latitude, $longitude)"

    companion object {
        fun from(latitude: Double, longitude: Double): LatLng = LatLng(latitude, longitude)
    }
}

enum class GestureType { Unknown }

abstract class MapLifeCycleCallback {
    abstract fun onMapDestroy()
    abstract fun onMapError(error: Exception)
}

abstract class KakaoMapReadyCallback {
    abstract fun onMapReady(kakaoMap: KakaoMap)
    open fun getPosition(): LatLng = LatLng.from(37.566826, 126.9786567)
    open fun getZoomLevel(): Int = 15
}

/** The map view. start() reports onMapReady on the main looper once; finish() reports onMapDestroy. */
class MapView(context: Context) : View(context) {
    private val handler = Handler(Looper.getMainLooper())
    private var lifeCycleCallback: MapLifeCycleCallback? = null
    private var finishManually = false
    var isResumed = false
        private set

    /** The map once ready; null before onMapReady and after finish. */
    var kakaoMap: KakaoMap? = null
        private set

    fun setFinishManually(finishManually: Boolean) {
        this.finishManually = finishManually
    }

    fun start(lifeCycleCallback: MapLifeCycleCallback, readyCallback: KakaoMapReadyCallback) {
        this.lifeCycleCallback = lifeCycleCallback
        handler.post {
            if (this.lifeCycleCallback !== lifeCycleCallback) return@post
            val map = KakaoMap(this, CameraPosition(readyCallback.getPosition(), readyCallback.getZoomLevel()))
            kakaoMap = map
            readyCallback.onMapReady(map)
        }
    }

    fun resume() {
        isResumed = true
    }

    fun pause() {
        isResumed = false
    }

    fun finish() {
        val callback = lifeCycleCallback ?: return
        lifeCycleCallback = null
        kakaoMap = null
        handler.removeCallbacksAndMessages(null)
        callback.onMapDestroy()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!finishManually) finish()
    }
}

class KakaoMap internal constructor(private val view: MapView, cameraPosition: CameraPosition) {
    fun interface OnLabelClickListener {
        fun onLabelClicked(kakaoMap: KakaoMap, layer: LabelLayer, label: Label): Boolean
    }

    fun interface OnTerrainClickListener {
        fun onTerrainClicked(kakaoMap: KakaoMap, position: LatLng, screenPoint: PointF)
    }

    fun interface OnCameraMoveEndListener {
        fun onCameraMoveEnd(kakaoMap: KakaoMap, cameraPosition: CameraPosition, gestureType: GestureType)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var labelClickListener: OnLabelClickListener? = null
    private var terrainClickListener: OnTerrainClickListener? = null
    private var cameraMoveEndListener: OnCameraMoveEndListener? = null

    var cameraPosition: CameraPosition = cameraPosition
        private set

    @get:JvmName("labelManagerProperty")
    val labelManager: LabelManager = LabelManager()

    @get:JvmName("zoomLevelProperty")
    val zoomLevel: Int get() = cameraPosition.zoomLevel

    fun getLabelManager(): LabelManager = labelManager

    fun getZoomLevel(): Int = cameraPosition.zoomLevel

    /** The view's bounds; empty before layout. */
    val viewport: Rect get() = Rect(0, 0, view.width, view.height)

    fun toScreenPoint(position: LatLng): Point? {
        val (x, y) = project(position)
        val (centerX, centerY) = project(cameraPosition.position)
        return Point((view.width / 2.0 + x - centerX).roundToInt(), (view.height / 2.0 + y - centerY).roundToInt())
    }

    private fun fromScreenPoint(x: Int, y: Int): LatLng {
        val (centerX, centerY) = project(cameraPosition.position)
        val worldX = centerX + x - view.width / 2.0
        val worldY = centerY + y - view.height / 2.0
        val size = worldSize()
        val mercator = PI * (1 - 2 * worldY / size)
        return LatLng.from(Math.toDegrees(kotlin.math.atan(kotlin.math.sinh(mercator))), worldX / size * 360.0 - 180.0)
    }

    /** Moves at once and reports the move end on the main looper, as after the animation. */
    fun moveCamera(update: CameraUpdate, animation: CameraAnimation? = null) {
        cameraPosition = update.position
        val position = cameraPosition
        handler.postDelayed({ cameraMoveEndListener?.onCameraMoveEnd(this, position, GestureType.Unknown) }, animation?.durationMs?.toLong() ?: 0L)
    }

    fun setOnLabelClickListener(listener: OnLabelClickListener?) {
        labelClickListener = listener
    }

    fun setOnTerrainClickListener(listener: OnTerrainClickListener?) {
        terrainClickListener = listener
    }

    fun setOnCameraMoveEndListener(listener: OnCameraMoveEndListener?) {
        cameraMoveEndListener = listener
    }

    /** A tap on a label: reported only for a clickable label on a clickable layer, as the SDK does. */
    fun performLabelClick(label: Label): Boolean {
        val layer = label.layer
        if (!layer.isClickable || !label.isClickable || label.isRemoved) return false
        return labelClickListener?.onLabelClicked(this, layer, label) ?: false
    }

    /** A tap on the map outside any label, at a point of the view. */
    fun performTerrainClick(x: Int, y: Int) {
        terrainClickListener?.onTerrainClicked(this, fromScreenPoint(x, y), PointF(x.toFloat(), y.toFloat()))
    }

    private fun worldSize(): Double = 256.0 * 2.0.pow(cameraPosition.zoomLevel) * view.resources.displayMetrics.density

    private fun project(position: LatLng): Pair<Double, Double> {
        val size = worldSize()
        val latitude = Math.toRadians(position.latitude)
        val x = (position.longitude + 180.0) / 360.0 * size
        val y = (1 - ln(tan(latitude) + 1 / cos(latitude)) / PI) / 2 * size
        return x to y
    }
}
