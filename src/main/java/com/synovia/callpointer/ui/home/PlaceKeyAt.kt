/*
 * Maps a list index to a key by applying the key function to the place at that index.
 */
package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.KakaoSearchPlace

internal class PlaceKeyAt(
    private val key: (KakaoSearchPlace) -> Any,
    private val items: List<KakaoSearchPlace>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
