package com.synovia.callpointer.domain.model

/**
 * A ride post as the rides API describes it. contactPhone is only filled by the detail call.
 */
data class RidePost(
    val id: Long,
    val type: RidePostType,
    val message: String,
    val contactPhone: String?,
    val latitude: Double,
    val longitude: Double,
    val locationMode: RideLocationMode,
    val status: String,
    val createdAt: String,
    val expiresAt: String,
    val isMine: Boolean,
    val capacity: Int,
    val participantCount: Int,
    val isJoined: Boolean,
    val isFull: Boolean = participantCount >= capacity,
) {
    /** Participants over capacity, e.g. "2/4명". */
    val participationLabel: String get() = "$participantCount/${capacity}명"
}
