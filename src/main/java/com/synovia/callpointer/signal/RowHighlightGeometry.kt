package com.synovia.callpointer.signal

/** Geometry of the frames drawn over list rows, in screen pixels. */
internal object RowHighlightGeometry {
    private const val EDGE = 6

    /** The row's part inside its window, or null when either is unknown or they don't meet. */
    fun clip(row: NodeBounds?, window: NodeBounds?): NodeBounds? {
        if (row == null || window == null) return null
        val clipped = NodeBounds(maxOf(row.left, window.left), maxOf(row.top, window.top),
            minOf(row.right, window.right), minOf(row.bottom, window.bottom))
        return clipped.takeIf { it.right > it.left && it.bottom > it.top }
    }

    /** The four edges of a frame around b: top, bottom, left, right. */
    fun frame(b: NodeBounds): List<NodeBounds> = listOf(
        NodeBounds(b.left, b.top, b.right, minOf(b.top + EDGE, b.bottom)),
        NodeBounds(b.left, maxOf(b.bottom - EDGE, b.top), b.right, b.bottom),
        NodeBounds(b.left, b.top, minOf(b.left + EDGE, b.right), b.bottom),
        NodeBounds(maxOf(b.right - EDGE, b.left), b.top, b.right, b.bottom),
    )

    fun overlaps(a: NodeBounds, b: NodeBounds): Boolean =
        a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom
}
