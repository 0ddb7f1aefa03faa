/*
 * Stand-in for the Kakao Maps vector SDK's camera package (see com.kakao.vectormap.KakaoMap): camera
 * positions and updates kept as plain values.
 */
package com.kakao.vectormap.camera

import com.kakao.vectormap.LatLng

class CameraPosition(val position: LatLng, val zoomLevel: Int)

class CameraUpdate internal constructor(internal val position: CameraPosition)

object CameraUpdateFactory {
    fun newCenterPosition(position: LatLng, zoomLevel: Int): CameraUpdate = CameraUpdate(CameraPosition(position, zoomLevel))
}

class CameraAnimation private constructor(val durationMs: Int) {
    companion object {
        fun from(durationMs: Int): CameraAnimation = CameraAnimation(durationMs)
    }
}
