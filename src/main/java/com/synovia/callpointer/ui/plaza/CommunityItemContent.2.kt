package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.google.gson.JsonObject

/**
 * Renders row i of items as a full-width card. i must be a valid index into items, or items[i]
 * throws IndexOutOfBoundsException.
 */
class CommunityItemContent(
    private val items: List<JsonObject>,
    private val model: CommunityViewModel,
    private val id: Long,
    private val editing: MutableState<*>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val obj = items[i]
        Card(modifier = Modifier.fillMaxWidth(), content = { CommunityCardContent(obj, model, id, editing) })
    }
}
