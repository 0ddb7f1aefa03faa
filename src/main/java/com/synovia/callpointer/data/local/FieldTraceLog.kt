package com.synovia.callpointer.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored field trace; the row id is the trace's client UUID and ownerId its owner.
 */
@Entity
data class FieldTraceLog(
    @PrimaryKey @ColumnInfo(name = "id") val clientUuid: String,
    @ColumnInfo(name = "ownerId") val owner: Long,
    val observedAt: Long,
    val priority: Int,
    val payload: String
)
