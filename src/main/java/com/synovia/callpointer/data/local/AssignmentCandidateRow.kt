package com.synovia.callpointer.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Lightweight Room support rows for assignment features.
 */
@Entity(indices = [Index(value = ["owner", "identityKey"], unique = true)])
data class AssignmentCandidateRow(
  @PrimaryKey val id: String,
  val owner: String,
  val identityKey: String,
  val payload: String,
)
