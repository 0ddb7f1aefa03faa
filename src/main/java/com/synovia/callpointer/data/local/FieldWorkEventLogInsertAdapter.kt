/*
 * Writes FieldWorkEventLog rows through Room's insert adapter. createQuery names 41 columns in a
 * fixed order, and bind fills the 41 placeholders by position, so bind indices follow that list
 * and not the entity's field order. Nullable values become SQL NULL, booleans become 1 or 0, Int
 * values are widened to Long, and Double values are bound as REAL. Because the statement uses
 * INSERT OR IGNORE, inserting a row that conflicts with an existing key or unique value leaves the
 * stored row untouched.
 */
package com.synovia.callpointer.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class FieldWorkEventLogInsertAdapter() : EntityInsertAdapter<FieldWorkEventLog>() {
  /**
   * Adding or moving a column means changing this list, the placeholder count and every index in
   * bind together, or values shift into the wrong columns.
   */
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `FieldWorkEventLog` (`routeTimeJson`,`iconVariant`,`callmanerVariant`,`logiVariant`,`callType`,`id`,`eventId`,`sessionId`,`sourceApp`,`eventType`,`observedAt`,`anonymizedCallRef`,`sourceType`,`confidence`,`signalLevel`,`evaluationMode`,`displayedAmount`,`displayedUnit`,`amountBasis`,`estimatedDriveMinutes`,`wonPerMinute`,`pickupDistanceKm`,`distanceType`,`destinationContextStatus`,`callZoneCount`,`deliveryCount`,`gross`,`fee`,`net`,`paymentType`,`companyId`,`companyMatched`,`multiWindow`,`visibleSupportedWindowCount`,`activeSupportedApps`,`createdAt`,`serverTripId`,`firstSeenAt`,`signalReasons`,`contextFailureReason`,`completedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Positions 1 to 41 are each bound exactly once.
   */
  protected override fun bind(statement: SQLiteStatement, entity: FieldWorkEventLog) {
    // Reading the property into a local lets the null check smart-cast it, so the value checked
    // and the value bound are the same.
    val _tmpRouteTimeJson: String? = entity.routeTimeJson
    if (_tmpRouteTimeJson == null) {
      statement.bindNull(1)
    } else {
      statement.bindText(1, _tmpRouteTimeJson)
    }
    // Non-null text fields are bound directly, with no null branch.
    statement.bindText(2, entity.iconVariant)
    statement.bindText(3, entity.callmanerVariant)
    statement.bindText(4, entity.logiVariant)
    statement.bindText(5, entity.callType)
    // id sits at position 6, not 1, because the column list starts with routeTimeJson and the four
    // variant and type columns.
    statement.bindText(6, entity.id)
    statement.bindText(7, entity.eventId)
    val _tmpSessionId: String? = entity.sessionId
    if (_tmpSessionId == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpSessionId)
    }
    statement.bindText(9, entity.sourceApp)
    statement.bindText(10, entity.eventType)
    // observedAt is a non-null Long and always gets a value, unlike the optional timestamps
    // firstSeenAt and completedAt further down.
    statement.bindLong(11, entity.observedAt)
    val _tmpAnonymizedCallRef: String? = entity.anonymizedCallRef
    if (_tmpAnonymizedCallRef == null) {
      statement.bindNull(12)
    } else {
      statement.bindText(12, _tmpAnonymizedCallRef)
    }
    val _tmpSourceType: String? = entity.sourceType
    if (_tmpSourceType == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpSourceType)
    }
    val _tmpConfidence: String? = entity.confidence
    if (_tmpConfidence == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpConfidence)
    }
    val _tmpSignalLevel: String? = entity.signalLevel
    if (_tmpSignalLevel == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpSignalLevel)
    }
    val _tmpEvaluationMode: String? = entity.evaluationMode
    if (_tmpEvaluationMode == null) {
      statement.bindNull(16)
    } else {
      statement.bindText(16, _tmpEvaluationMode)
    }
    // The money and count columns are each nullable on their own, so a missing displayedAmount is
    // stored as NULL, not 0, and NULL and 0 stay distinct.
    val _tmpDisplayedAmount: Long? = entity.displayedAmount
    if (_tmpDisplayedAmount == null) {
      statement.bindNull(17)
    } else {
      statement.bindLong(17, _tmpDisplayedAmount)
    }
    val _tmpDisplayedUnit: String? = entity.displayedUnit
    if (_tmpDisplayedUnit == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpDisplayedUnit)
    }
    val _tmpAmountBasis: String? = entity.amountBasis
    if (_tmpAmountBasis == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpAmountBasis)
    }
    // Int values are widened with toLong because integers bind only as Long; 12 minutes binds as
    // 12L.
    val _tmpEstimatedDriveMinutes: Int? = entity.estimatedDriveMinutes
    if (_tmpEstimatedDriveMinutes == null) {
      statement.bindNull(20)
    } else {
      statement.bindLong(20, _tmpEstimatedDriveMinutes.toLong())
    }
    // Doubles bind as REAL, so a rate such as 183.5 keeps its fraction.
    val _tmpWonPerMinute: Double? = entity.wonPerMinute
    if (_tmpWonPerMinute == null) {
      statement.bindNull(21)
    } else {
      statement.bindDouble(21, _tmpWonPerMinute)
    }
    val _tmpPickupDistanceKm: Double? = entity.pickupDistanceKm
    if (_tmpPickupDistanceKm == null) {
      statement.bindNull(22)
    } else {
      statement.bindDouble(22, _tmpPickupDistanceKm)
    }
    val _tmpDistanceType: String? = entity.distanceType
    if (_tmpDistanceType == null) {
      statement.bindNull(23)
    } else {
      statement.bindText(23, _tmpDistanceType)
    }
    val _tmpDestinationContextStatus: String? = entity.destinationContextStatus
    if (_tmpDestinationContextStatus == null) {
      statement.bindNull(24)
    } else {
      statement.bindText(24, _tmpDestinationContextStatus)
    }
    val _tmpCallZoneCount: Int? = entity.callZoneCount
    if (_tmpCallZoneCount == null) {
      statement.bindNull(25)
    } else {
      statement.bindLong(25, _tmpCallZoneCount.toLong())
    }
    val _tmpDeliveryCount: Int? = entity.deliveryCount
    if (_tmpDeliveryCount == null) {
      statement.bindNull(26)
    } else {
      statement.bindLong(26, _tmpDeliveryCount.toLong())
    }
    // gross, fee and net are bound independently; nothing here checks that net equals gross minus
    // fee.
    val _tmpGross: Long? = entity.gross
    if (_tmpGross == null) {
      statement.bindNull(27)
    } else {
      statement.bindLong(27, _tmpGross)
    }
    val _tmpFee: Long? = entity.fee
    if (_tmpFee == null) {
      statement.bindNull(28)
    } else {
      statement.bindLong(28, _tmpFee)
    }
    val _tmpNet: Long? = entity.net
    if (_tmpNet == null) {
      statement.bindNull(29)
    } else {
      statement.bindLong(29, _tmpNet)
    }
    val _tmpPaymentType: String? = entity.paymentType
    if (_tmpPaymentType == null) {
      statement.bindNull(30)
    } else {
      statement.bindText(30, _tmpPaymentType)
    }
    val _tmpCompanyId: Long? = entity.companyId
    if (_tmpCompanyId == null) {
      statement.bindNull(31)
    } else {
      statement.bindLong(31, _tmpCompanyId)
    }
    // Booleans are stored as integers: companyMatched false binds 0 at position 32, and
    // multiWindow true binds 1 at 33.
    statement.bindLong(32, if (entity.companyMatched) 1L else 0L)
    statement.bindLong(33, if (entity.multiWindow) 1L else 0L)
    val _tmpVisibleSupportedWindowCount: Int? = entity.visibleSupportedWindowCount
    if (_tmpVisibleSupportedWindowCount == null) {
      statement.bindNull(34)
    } else {
      statement.bindLong(34, _tmpVisibleSupportedWindowCount.toLong())
    }
    val _tmpActiveSupportedApps: String? = entity.activeSupportedApps
    if (_tmpActiveSupportedApps == null) {
      statement.bindNull(35)
    } else {
      statement.bindText(35, _tmpActiveSupportedApps)
    }
    // createdAt is required and bound as given; this adapter sets no default time.
    statement.bindLong(36, entity.createdAt)
    val _tmpServerTripId: Long? = entity.serverTripId
    if (_tmpServerTripId == null) {
      statement.bindNull(37)
    } else {
      statement.bindLong(37, _tmpServerTripId)
    }
    val _tmpFirstSeenAt: Long? = entity.firstSeenAt
    if (_tmpFirstSeenAt == null) {
      statement.bindNull(38)
    } else {
      statement.bindLong(38, _tmpFirstSeenAt)
    }
    val _tmpSignalReasons: String? = entity.signalReasons
    if (_tmpSignalReasons == null) {
      statement.bindNull(39)
    } else {
      statement.bindText(39, _tmpSignalReasons)
    }
    val _tmpContextFailureReason: String? = entity.contextFailureReason
    if (_tmpContextFailureReason == null) {
      statement.bindNull(40)
    } else {
      statement.bindText(40, _tmpContextFailureReason)
    }
    // completedAt fills the last placeholder, 41, which matches the final column in createQuery.
    val _tmpCompletedAt: Long? = entity.completedAt
    if (_tmpCompletedAt == null) {
      statement.bindNull(41)
    } else {
      statement.bindLong(41, _tmpCompletedAt)
    }
  }
}
