package com.synovia.callpointer.signal.parsing

/** ICON marks delivery (탁송) calls in the row or detail text. */
object IconCallTypeMarker {
    private val marker = Regex("탁송|\\(탁\\)|\\[탁\\]")

    fun isDelivery(text: String): Boolean = marker.containsMatchIn(CallTextNormalizer.normalize(text))
}
