package com.synovia.callpointer.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Link between a pre-assign call ref and the assigned call ref.
 */
@Entity(indices = [Index(value = ["sourceApp", "preAssignCallRef", "assignedCallRef"], unique = true)])
data class CallIdentityLink(
  @PrimaryKey val id: String,
  val sourceApp: String,
  val preAssignCallRef: String,
  val assignedCallRef: String,
  val linkedAt: Long,
  val linkEvidence: String,
  val confidence: String,
)
