/*
 * Holds one immutable snapshot of the community screen: feed or room rows in items, the open post
 * with its comments, the room sections, the paging flags, and the busy, error and message status.
 */
package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject

data class CommunityState(
    val items: List<JsonObject> = emptyList(),
    val detail: JsonObject? = null,
    val comments: List<JsonObject> = emptyList(),
    val busy: Boolean = false,
    val error: String? = null,
    val featured: List<JsonObject> = emptyList(),
    val regional: List<JsonObject> = emptyList(),
    val regionalHasMore: Boolean = false,
    val regions: List<String> = emptyList(),
    val hasMore: Boolean = false,
    val page: Int = 0,
    val message: String? = null,
    val hasMoreComments: Boolean = false,
)
