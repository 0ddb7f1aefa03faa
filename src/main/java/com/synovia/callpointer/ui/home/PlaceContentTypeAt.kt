/*
 * Turns a content type function over places into a lookup by list index, for places held in a
 * fixed list.
 */
package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.KakaoSearchPlace

internal class PlaceContentTypeAt(
    private val contentType: (KakaoSearchPlace) -> Any?,
    private val items: List<KakaoSearchPlace>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
