/*
 * Stand-in for the Kakao Maps vector SDK's label package (see com.kakao.vectormap.KakaoMap): layers
 * and labels kept in memory with their ids, positions, styles, tags and click flags.
 */
package com.kakao.vectormap.label

import android.graphics.Bitmap
import com.kakao.vectormap.LatLng

class LabelStyle private constructor(val bitmap: Bitmap) {
    var anchorX = 0.5f
        private set
    var anchorY = 0.5f
        private set

    fun setAnchorPoint(x: Float, y: Float): LabelStyle = apply {
        anchorX = x
        anchorY = y
    }

    companion object {
        fun from(bitmap: Bitmap): LabelStyle = LabelStyle(bitmap)
    }
}

class LabelOptions private constructor(val labelId: String, val position: LatLng) {
    var styles: List<LabelStyle> = emptyList()
        private set
    var isClickable = false
        private set
    var tag: Any? = null
        private set

    fun setStyles(vararg styles: LabelStyle): LabelOptions = apply { this.styles = styles.toList() }

    fun setClickable(clickable: Boolean): LabelOptions = apply { isClickable = clickable }

    fun setTag(tag: Any?): LabelOptions = apply { this.tag = tag }

    companion object {
        fun from(labelId: String, position: LatLng): LabelOptions = LabelOptions(labelId, position)
    }
}

class LabelLayerOptions private constructor(val layerId: String) {
    var isClickable = true
        private set
    var zOrder = 0
        private set

    fun setClickable(clickable: Boolean): LabelLayerOptions = apply { isClickable = clickable }

    fun setZOrder(zOrder: Int): LabelLayerOptions = apply { this.zOrder = zOrder }

    companion object {
        fun from(layerId: String): LabelLayerOptions = LabelLayerOptions(layerId)
    }
}

class Label internal constructor(val layer: LabelLayer, options: LabelOptions) {
    val labelId: String = options.labelId
    val styles: List<LabelStyle> = options.styles
    val isClickable: Boolean = options.isClickable
    val tag: Any? = options.tag
    var position: LatLng = options.position
        private set
    var isRemoved = false
        private set

    fun moveTo(position: LatLng) {
        this.position = position
    }

    fun remove() {
        layer.remove(this)
    }

    internal fun markRemoved() {
        isRemoved = true
    }
}

class LabelLayer internal constructor(options: LabelLayerOptions) {
    val layerId: String = options.layerId
    val isClickable: Boolean = options.isClickable
    val zOrder: Int = options.zOrder
    private val labelList = mutableListOf<Label>()

    /** The labels on the layer, in the order added. */
    val labels: List<Label> get() = labelList.toList()

    fun addLabel(options: LabelOptions): Label? = Label(this, options).also { labelList += it }

    fun removeAll() {
        labelList.forEach { it.markRemoved() }
        labelList.clear()
    }

    internal fun remove(label: Label) {
        if (labelList.remove(label)) label.markRemoved()
    }
}

class LabelManager internal constructor() {
    private val layerMap = linkedMapOf<String, LabelLayer>()

    val layers: List<LabelLayer> get() = layerMap.values.toList()

    /** Adds a layer, or gives the one already added under that id. */
    fun addLayer(options: LabelLayerOptions): LabelLayer? = layerMap.getOrPut(options.layerId) { LabelLayer(options) }
}
