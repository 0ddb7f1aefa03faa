/*
 * Immutable aggregate of trips from one region code to another within a period, with counts, an
 * optional average revenue and the region definition version.
 */
package com.synovia.callpointer.domain.trip

/**
 * No field has a default, so each must be passed; timeBucket, dayOfWeek and averageGrossRevenue
 * may be null.
 */
data class TripGraphEdge(
    val fromRegionCode: String,
    val toRegionCode: String,
    val periodStart: String,
    val periodEndExclusive: String,
    val timeBucket: Int?,
    val dayOfWeek: Int?,
    val tripCount: Long,
    val distinctDriverCount: Long,
    val revenueSampleSize: Long,
    val averageGrossRevenue: Double?,
    val regionDefinitionVersion: String,
)
