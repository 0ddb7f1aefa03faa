package com.synovia.callpointer.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Lightweight Room support rows for assignment features.
 */
@Entity
data class AssignmentCandidateRow(
  @PrimaryKey val id: String,
  val owner: String,
  val identityKey: String,
  val payload: String,
)
