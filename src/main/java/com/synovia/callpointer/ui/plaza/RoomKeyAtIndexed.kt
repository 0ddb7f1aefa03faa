package com.synovia.callpointer.ui.plaza

/**
 * Maps a list index to the key of the item stored there.
 */
class RoomKeyAtIndexed(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
