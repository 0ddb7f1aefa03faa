package com.synovia.callpointer.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One field-test record waiting for upload, keyed by its client UUID.
 */
@Entity
data class FieldTestPending(
    @PrimaryKey val clientUuid: String,
    val ownerId: Long,
    val kind: String,
    val observedAt: Long,
    val revisionAt: Long,
    val payload: String
)
