package com.synovia.callpointer.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Link between a pre-assign call ref and the assigned call ref.
 */
@Entity
data class CallIdentityLink(
  @PrimaryKey val id: String,
  val sourceApp: String,
  val preAssignCallRef: String,
  val assignedCallRef: String,
  val linkedAt: Long,
  val linkEvidence: String,
  val confidence: String,
)
