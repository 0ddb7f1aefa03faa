/*
 * Room row for the lifecycle_v1_logs table, keyed by a string id, recording one call-lifecycle
 * observation within a session, with its stage, the result, nullable money and confidence details,
 * field-presence flags and creation and update timestamps.
 */
package com.synovia.callpointer.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Defaults let callers omit the optional data: callType becomes "UNKNOWN", nullable columns become
 * null, and presence flags become false.
 */
@Entity(tableName = "lifecycle_v1_logs")
data class LifecycleLog(
    val callType: String = "UNKNOWN",
    @PrimaryKey val id: String,
    val sessionId: String,
    val sourceApp: String,
    val anonymizedCallRef: String,
    val lifecycleStage: String,
    val observedAt: Long,
    val packageName: String,
    val activityClass: String? = null,
    val sourceType: String? = null,
    val confidence: String? = null,
    val amount: Long? = null,
    val gross: Long? = null,
    val fee: Long? = null,
    val net: Long? = null,
    val companyId: Long? = null,
    val companyFieldPresent: Boolean = false,
    val officePhoneFieldPresent: Boolean = false,
    val completionButtonPresent: Boolean = false,
    val completionEvidenceCode: String? = null,
    val lifecycleResult: String,
    val missingStages: String,
    val createdAt: Long,
    val updatedAt: Long
)
