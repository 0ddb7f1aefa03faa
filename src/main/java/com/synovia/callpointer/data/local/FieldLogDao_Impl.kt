/*
 * Stores and reads three SQLite tables through Room: LifecycleLog stage rows, FieldWorkEventLog
 * event rows, and CallIdentityLink rows that pair a pre-assign call reference with an assigned
 * one. Writes go either through three entity adapters built once in init or through fixed SQL
 * prepared on each call, and each write runs on a writable connection inside a transaction. Reads
 * return either a one-shot result from a read-only connection or a Flow that re-runs its SELECT
 * whenever its table changes. The bound and expire methods trim tables by row count or by age, and
 * bindCall gives a session to events that were stored without one.
 */
package com.synovia.callpointer.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements FieldLogDao over one RoomDatabase and holds no mutable state of its own. The database
 * handle and the three adapters are assigned once in init and never reassigned, so each method's
 * behaviour depends only on its arguments and on the current database contents.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FieldLogDao_Impl(
  __db: RoomDatabase,
) : FieldLogDao {
  /**
   * Database that every method runs against. performSuspending, performInTransactionSuspending and
   * createFlow all take it to obtain connections, and createFlow also uses it to learn when a
   * watched table was written.
   */
  private val __db: RoomDatabase

  /**
   * Joins the LifecycleLog INSERT and UPDATE adapters built below. stage() uses it so that a row
   * whose key already exists is rewritten instead of making the call fail.
   */
  private val __upsertAdapterOfLifecycleLog: EntityUpsertAdapter<LifecycleLog>

  /**
   * Used only by event(). Its INSERT OR IGNORE skips a row that collides with an existing key
   * instead of raising an error.
   */
  private val __insertAdapterOfFieldWorkEventLog: EntityInsertAdapter<FieldWorkEventLog>

  /**
   * Used only by link(). Its INSERT OR ABORT makes a constraint conflict throw out of link() and
   * roll back that call's transaction.
   */
  private val __insertAdapterOfCallIdentityLink: EntityInsertAdapter<CallIdentityLink>
  /**
   * init only assigns fields and runs no SQL, so constructing the DAO opens no connection and
   * touches no table.
   */
  init {
    this.__db = __db
    // Room's upsert first runs the INSERT from the first adapter. If that INSERT fails on a unique
    // or primary-key conflict, it runs the UPDATE from the second adapter for the same entity. As
    // a result, stage() either adds a row or overwrites the matching one.
    this.__upsertAdapterOfLifecycleLog = EntityUpsertAdapter<LifecycleLog>(object :
        EntityInsertAdapter<LifecycleLog>() {
      // Plain INSERT with no conflict clause, so a duplicate key raises the constraint error that
      // the upsert adapter catches before switching to the UPDATE. The 24 placeholders follow the
      // column list from left to right, and bind() must fill them in exactly that order: callType
      // is 1, id is 2, sessionId is 3 and updatedAt is 24.
      protected override fun createQuery(): String = "INSERT INTO `LifecycleLog` (`callType`,`id`,`sessionId`,`sourceApp`,`anonymizedCallRef`,`lifecycleStage`,`observedAt`,`packageName`,`activityClass`,`sourceType`,`confidence`,`amount`,`gross`,`fee`,`net`,`companyId`,`companyFieldPresent`,`officePhoneFieldPresent`,`completionButtonPresent`,`completionEvidenceCode`,`lifecycleResult`,`missingStages`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds every column by position. If a column in the list above moves without its bind call
      // moving too, values land in the wrong columns. SQLite accepts most value types in most
      // columns, so such a shift may store wrong data rather than fail.
      protected override fun bind(statement: SQLiteStatement, entity: LifecycleLog) {
        statement.bindText(1, entity.callType)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.sessionId)
        statement.bindText(4, entity.sourceApp)
        statement.bindText(5, entity.anonymizedCallRef)
        statement.bindText(6, entity.lifecycleStage)
        statement.bindLong(7, entity.observedAt)
        statement.bindText(8, entity.packageName)
        // Each nullable property is copied to a local first, so the null check and the bind read
        // the same value. A null becomes SQL NULL at position 9, and any other value is bound as
        // text. The same pattern repeats for every nullable column below.
        val _tmpActivityClass: String? = entity.activityClass
        if (_tmpActivityClass == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpActivityClass)
        }
        val _tmpSourceType: String? = entity.sourceType
        if (_tmpSourceType == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpSourceType)
        }
        val _tmpConfidence: String? = entity.confidence
        if (_tmpConfidence == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpConfidence)
        }
        // amount, gross, fee and net are stored exactly as given, and each is nullable on its own.
        // Nothing here derives one value from another, so a row can hold gross and fee while net
        // stays NULL.
        val _tmpAmount: Long? = entity.amount
        if (_tmpAmount == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpAmount)
        }
        val _tmpGross: Long? = entity.gross
        if (_tmpGross == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpGross)
        }
        val _tmpFee: Long? = entity.fee
        if (_tmpFee == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpFee)
        }
        val _tmpNet: Long? = entity.net
        if (_tmpNet == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpNet)
        }
        val _tmpCompanyId: Long? = entity.companyId
        if (_tmpCompanyId == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpCompanyId)
        }
        // SQLite has no boolean type, so these flags go into integer columns 17 to 19 as 1 for
        // true and 0 for false. The readers below turn any non-zero value back into true.
        val _tmp: Int = if (entity.companyFieldPresent) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        val _tmp_1: Int = if (entity.officePhoneFieldPresent) 1 else 0
        statement.bindLong(18, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.completionButtonPresent) 1 else 0
        statement.bindLong(19, _tmp_2.toLong())
        val _tmpCompletionEvidenceCode: String? = entity.completionEvidenceCode
        if (_tmpCompletionEvidenceCode == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpCompletionEvidenceCode)
        }
        // lifecycleResult and missingStages are non-null text here. finish() later overwrites both
        // on every row of the session, so the values bound at stage time last only until that
        // call.
        statement.bindText(21, entity.lifecycleResult)
        statement.bindText(22, entity.missingStages)
        // Both timestamps come straight from the entity. The UPDATE below also sets createdAt, so
        // a repeated stage() for an existing key replaces createdAt with whatever the new entity
        // carries. Keeping the first createdAt is up to the caller.
        statement.bindLong(23, entity.createdAt)
        statement.bindLong(24, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<LifecycleLog>() {
      // Rewrites all 24 columns of the row whose callType, id and sessionId equal the entity's.
      // Those three columns are therefore the match key for the upsert fallback. If no row
      // matches, the statement changes nothing.
      protected override fun createQuery(): String = "UPDATE `LifecycleLog` SET `callType` = ?,`id` = ?,`sessionId` = ?,`sourceApp` = ?,`anonymizedCallRef` = ?,`lifecycleStage` = ?,`observedAt` = ?,`packageName` = ?,`activityClass` = ?,`sourceType` = ?,`confidence` = ?,`amount` = ?,`gross` = ?,`fee` = ?,`net` = ?,`companyId` = ?,`companyFieldPresent` = ?,`officePhoneFieldPresent` = ?,`completionButtonPresent` = ?,`completionEvidenceCode` = ?,`lifecycleResult` = ?,`missingStages` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `callType` = ? AND `id` = ? AND `sessionId` = ?"

      // Positions 1 to 24 bind exactly as in the INSERT above. Any change there must be mirrored
      // here, or the two paths of stage() would write different data for the same entity.
      protected override fun bind(statement: SQLiteStatement, entity: LifecycleLog) {
        statement.bindText(1, entity.callType)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.sessionId)
        statement.bindText(4, entity.sourceApp)
        statement.bindText(5, entity.anonymizedCallRef)
        statement.bindText(6, entity.lifecycleStage)
        statement.bindLong(7, entity.observedAt)
        statement.bindText(8, entity.packageName)
        val _tmpActivityClass: String? = entity.activityClass
        if (_tmpActivityClass == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpActivityClass)
        }
        val _tmpSourceType: String? = entity.sourceType
        if (_tmpSourceType == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpSourceType)
        }
        val _tmpConfidence: String? = entity.confidence
        if (_tmpConfidence == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpConfidence)
        }
        val _tmpAmount: Long? = entity.amount
        if (_tmpAmount == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpAmount)
        }
        val _tmpGross: Long? = entity.gross
        if (_tmpGross == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpGross)
        }
        val _tmpFee: Long? = entity.fee
        if (_tmpFee == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpFee)
        }
        val _tmpNet: Long? = entity.net
        if (_tmpNet == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpNet)
        }
        val _tmpCompanyId: Long? = entity.companyId
        if (_tmpCompanyId == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpCompanyId)
        }
        val _tmp: Int = if (entity.companyFieldPresent) 1 else 0
        statement.bindLong(17, _tmp.toLong())
        val _tmp_1: Int = if (entity.officePhoneFieldPresent) 1 else 0
        statement.bindLong(18, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.completionButtonPresent) 1 else 0
        statement.bindLong(19, _tmp_2.toLong())
        val _tmpCompletionEvidenceCode: String? = entity.completionEvidenceCode
        if (_tmpCompletionEvidenceCode == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpCompletionEvidenceCode)
        }
        statement.bindText(21, entity.lifecycleResult)
        statement.bindText(22, entity.missingStages)
        statement.bindLong(23, entity.createdAt)
        statement.bindLong(24, entity.updatedAt)
        // Positions 25 to 27 feed the WHERE clause with the same callType, id and sessionId bound
        // at positions 1 to 3. The key columns are therefore rewritten with their current values,
        // and the matched row keeps its identity.
        statement.bindText(25, entity.callType)
        statement.bindText(26, entity.id)
        statement.bindText(27, entity.sessionId)
      }
    })
    // Adapter for event(). Its SQL names 41 columns, and bind() fills positions 1 to 41 in the
    // same order, starting with routeTimeJson and ending with completedAt.
    this.__insertAdapterOfFieldWorkEventLog = object : EntityInsertAdapter<FieldWorkEventLog>() {
      // OR IGNORE drops a row that conflicts with an existing one on a unique key, without an
      // error, and the stored row keeps all its old values. stage(), by contrast, overwrites.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `FieldWorkEventLog` (`routeTimeJson`,`iconVariant`,`callmanerVariant`,`logiVariant`,`callType`,`id`,`eventId`,`sessionId`,`sourceApp`,`eventType`,`observedAt`,`anonymizedCallRef`,`sourceType`,`confidence`,`signalLevel`,`evaluationMode`,`displayedAmount`,`displayedUnit`,`amountBasis`,`estimatedDriveMinutes`,`wonPerMinute`,`pickupDistanceKm`,`distanceType`,`destinationContextStatus`,`callZoneCount`,`deliveryCount`,`gross`,`fee`,`net`,`paymentType`,`companyId`,`companyMatched`,`multiWindow`,`visibleSupportedWindowCount`,`activeSupportedApps`,`createdAt`,`serverTripId`,`firstSeenAt`,`signalReasons`,`contextFailureReason`,`completedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Unlike in LifecycleLog, sessionId, anonymizedCallRef and most measurement columns here are
      // nullable, and each is bound as NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: FieldWorkEventLog) {
        val _tmpRouteTimeJson: String? = entity.routeTimeJson
        if (_tmpRouteTimeJson == null) {
          statement.bindNull(1)
        } else {
          statement.bindText(1, _tmpRouteTimeJson)
        }
        // iconVariant, callmanerVariant and logiVariant are non-null text at positions 2 to 4.
        // They are bound before callType and id because they head the column list.
        statement.bindText(2, entity.iconVariant)
        statement.bindText(3, entity.callmanerVariant)
        statement.bindText(4, entity.logiVariant)
        statement.bindText(5, entity.callType)
        statement.bindText(6, entity.id)
        statement.bindText(7, entity.eventId)
        // A null sessionId is stored as SQL NULL. bindCall() later targets exactly these rows with
        // its sessionId IS NULL filter, so a row stored with any non-null session is out of its
        // reach.
        val _tmpSessionId: String? = entity.sessionId
        if (_tmpSessionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSessionId)
        }
        statement.bindText(9, entity.sourceApp)
        statement.bindText(10, entity.eventType)
        statement.bindLong(11, entity.observedAt)
        // anonymizedCallRef may be NULL. bindCall() and boundEvents(app, prior, assigned) compare
        // it with '=' against a bound string, and in SQL a NULL never equals anything, so neither
        // method ever matches such rows.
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
        // Int? values are widened to Long because SQLiteStatement binds integers only as 64-bit
        // values. The readers narrow them back with toInt().
        val _tmpEstimatedDriveMinutes: Int? = entity.estimatedDriveMinutes
        if (_tmpEstimatedDriveMinutes == null) {
          statement.bindNull(20)
        } else {
          statement.bindLong(20, _tmpEstimatedDriveMinutes.toLong())
        }
        // wonPerMinute and pickupDistanceKm are the only real-valued event columns. They are bound
        // with bindDouble and read back with getDouble.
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
        // callZoneCount and deliveryCount are set here at insert time. context() can overwrite
        // them later, together with destinationContextStatus and contextFailureReason.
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
        // companyMatched and multiWindow go into integer columns 32 and 33 as 1 or 0.
        val _tmp: Int = if (entity.companyMatched) 1 else 0
        statement.bindLong(32, _tmp.toLong())
        val _tmp_1: Int = if (entity.multiWindow) 1 else 0
        statement.bindLong(33, _tmp_1.toLong())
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
        // createdAt is a required Long. observedAt, bound at position 11, is the column that
        // events(), boundEvents(limit) and expireEvents() order or filter by, so its time unit
        // must match the cutoff values callers pass.
        statement.bindLong(36, entity.createdAt)
        // serverTripId, firstSeenAt and the remaining columns through completedAt at position 41
        // are optional. Each is bound as NULL when absent.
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
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(41)
        } else {
          statement.bindLong(41, _tmpCompletedAt)
        }
      }
    }
    // Adapter for link(). All seven CallIdentityLink columns are non-null, so bind() needs no null
    // checks.
    this.__insertAdapterOfCallIdentityLink = object : EntityInsertAdapter<CallIdentityLink>() {
      // OR ABORT states SQLite's default conflict behaviour explicitly. On a constraint violation
      // the statement is undone, and an exception propagates out of link().
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `CallIdentityLink` (`id`,`sourceApp`,`preAssignCallRef`,`assignedCallRef`,`linkedAt`,`linkEvidence`,`confidence`) VALUES (?,?,?,?,?,?,?)"

      // Binds id, sourceApp, the two call references, linkedAt, linkEvidence and confidence at
      // positions 1 to 7, in the same order as the column list above.
      protected override fun bind(statement: SQLiteStatement, entity: CallIdentityLink) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.sourceApp)
        statement.bindText(3, entity.preAssignCallRef)
        statement.bindText(4, entity.assignedCallRef)
        statement.bindLong(5, entity.linkedAt)
        statement.bindText(6, entity.linkEvidence)
        statement.bindText(7, entity.confidence)
      }
    }
  }

  /**
   * Inserts the stage row or, on a key conflict, rewrites it through the upsert adapter. The
   * arguments false and true ask for a writable connection inside a transaction, so the insert
   * attempt and any fallback update belong to one transaction.
   */
  public override suspend fun stage(row: LifecycleLog) {
    return performSuspending(__db, false, true) { _connection ->
      __upsertAdapterOfLifecycleLog.upsert(_connection, row)
    }
  }

  /**
   * Returns the value from insertAndReturnId, which is SQLite's integer row id for the insert, not
   * the text id column. With OR IGNORE a conflicting row is not inserted, so the returned number
   * does not point at the existing event that blocked it.
   */
  public override suspend fun event(row: FieldWorkEventLog): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfFieldWorkEventLog.insertAndReturnId(_connection, row)
    _result
  }

  /**
   * Adds one link in a write transaction. A constraint conflict throws from here rather than being
   * ignored or merged.
   */
  public override suspend fun link(row: CallIdentityLink) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfCallIdentityLink.insert(_connection, row)
    }
  }

  /**
   * Empties LifecycleLog. Collectors of stages() then see the query re-run and receive an empty
   * list.
   */
  public override suspend fun deleteStages() {
    val _sql: String = "DELETE FROM LifecycleLog"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // step() runs the DELETE to completion in one call. There is no result row to read.
        _stmt.step()
      } finally {
        // Closing in finally releases the prepared statement even when step() throws. Every
        // statement in this class follows the same shape: prepare, try, then close in finally.
        _stmt.close()
      }
    }
  }

  /**
   * Removes every stage row of one session. Other sessions are untouched, and an unknown session
   * deletes nothing.
   */
  public override suspend fun deleteSession(session: String) {
    val _sql: String = "DELETE FROM LifecycleLog WHERE sessionId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLiteStatement parameter positions start at 1, so index 1 is the single ? in the WHERE
        // clause.
        _stmt.bindText(_argIndex, session)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties FieldWorkEventLog, which leaves eventById(), bindCall() and the events Flow with
   * nothing to return until new events arrive.
   */
  public override suspend fun deleteEvents() {
    val _sql: String = "DELETE FROM FieldWorkEventLog"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties CallIdentityLink. Collectors of links() then receive an empty list.
   */
  public override suspend fun deleteLinks() {
    val _sql: String = "DELETE FROM CallIdentityLink"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes the final outcome of a session onto all of its stage rows at once. Example: a session
   * with three stored stages gets the same result, missing text and updatedAt on all three rows.
   * Their other columns, including createdAt, stay as stored.
   */
  public override suspend fun finish(
    session: String,
    result: String,
    missing: String,
    now: Long,
  ) {
    // The WHERE clause matches sessionId only, not callType or id, which is why every stage of the
    // session changes. With no matching rows, the UPDATE changes nothing and raises no error.
    val _sql: String = "UPDATE LifecycleLog SET lifecycleResult=?, missingStages=?, updatedAt=? WHERE sessionId=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments are bound in the order of the ? marks: result, missing and now for the SET
        // clause, then session for the WHERE clause. Swapping session with result would write the
        // session id into lifecycleResult.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, result)
        _argIndex = 2
        _stmt.bindText(_argIndex, missing)
        _argIndex = 3
        _stmt.bindLong(_argIndex, now)
        _argIndex = 4
        _stmt.bindText(_argIndex, session)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites the four destination-context columns of the event whose text id matches. Example:
   * context(id, status, 3, null, null) sets callZoneCount to 3 and clears deliveryCount and
   * contextFailureReason, even if they held values before.
   */
  public override suspend fun context(
    id: String,
    status: String,
    calls: Int?,
    deliveries: Int?,
    reason: String?,
  ) {
    // All four columns are set on every call. To keep an existing value, the caller must read it
    // and pass it back in.
    val _sql: String = "UPDATE FieldWorkEventLog SET destinationContextStatus=?, callZoneCount=?, deliveryCount=?, contextFailureReason=? WHERE id=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, status)
        _argIndex = 2
        // A null count is bound as SQL NULL, so it erases any stored count rather than leaving it
        // unchanged.
        if (calls == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, calls.toLong())
        }
        _argIndex = 3
        if (deliveries == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindLong(_argIndex, deliveries.toLong())
        }
        _argIndex = 4
        if (reason == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, reason)
        }
        _argIndex = 5
        // id is bound last because it feeds the WHERE clause at position 5. An id with no matching
        // row leaves the table unchanged.
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives the assigned session id to every event from app that was stored under the earlier
   * reference prior and has no session yet. Example: two events from app with anonymizedCallRef
   * prior and sessionId NULL both receive assigned, while a third that already holds another
   * session is left alone.
   */
  public override suspend fun bindCall(
    app: String,
    prior: String,
    assigned: String,
  ) {
    // The sessionId IS NULL guard keeps events already tied to a session from being moved. It also
    // means a repeated call with the same arguments changes nothing the second time.
    val _sql: String = "UPDATE FieldWorkEventLog SET sessionId=? WHERE sourceApp=? AND anonymizedCallRef=? AND sessionId IS NULL"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // assigned is bound first because it fills the SET clause. app and prior then fill the two
        // WHERE comparisons in order.
        _stmt.bindText(_argIndex, assigned)
        _argIndex = 2
        _stmt.bindText(_argIndex, app)
        _argIndex = 3
        _stmt.bindText(_argIndex, prior)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps the limit most recently active sessions and deletes every stage row of all other
   * sessions. Sessions are trimmed whole, never row by row.
   */
  public override suspend fun boundStages(limit: Int) {
    // Sessions are ranked by their newest observedAt, with ties broken by sessionId ascending.
    // Example: sessions A, B and C whose newest stages are at 100, 300 and 200, with limit 2, keep
    // B and C and lose all of A. A limit of 0 empties the subquery, so every row is deleted. A
    // negative limit means no limit in SQLite, so nothing is deleted.
    val _sql: String = "DELETE FROM LifecycleLog WHERE sessionId NOT IN (SELECT sessionId FROM LifecycleLog GROUP BY sessionId ORDER BY MAX(observedAt) DESC, sessionId LIMIT ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Keeps the limit newest events by observedAt, with ties broken by id, and deletes the rest row
   * by row. The events of one session can therefore be split across the cut. Limit 0 empties the
   * table, and a negative limit keeps everything.
   */
  public override suspend fun boundEvents(limit: Int) {
    val _sql: String = "DELETE FROM FieldWorkEventLog WHERE id NOT IN (SELECT id FROM FieldWorkEventLog ORDER BY observedAt DESC, id LIMIT ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same trimming for links, ranked by linkedAt and then id. With five links and limit 3, the two
   * with the oldest linkedAt are removed.
   */
  public override suspend fun boundLinks(limit: Int) {
    val _sql: String = "DELETE FROM CallIdentityLink WHERE id NOT IN (SELECT id FROM CallIdentityLink ORDER BY linkedAt DESC,id LIMIT ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes whole sessions whose newest stage is older than cutoff. Example: with cutoff 100, a
   * session with stages at 50 and 150 keeps both rows, because its newest is 150, while a session
   * with stages at 40 and 90 is removed entirely. A stage at exactly the cutoff counts as recent,
   * since the test is strictly less than.
   */
  public override suspend fun expireStages(cutoff: Long) {
    val _sql: String = "DELETE FROM LifecycleLog WHERE sessionId IN (SELECT sessionId FROM LifecycleLog GROUP BY sessionId HAVING MAX(observedAt) < ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // cutoff is compared with observedAt values as stored, so it must use the same clock and
        // unit as the stages.
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike expireStages(), events are judged one at a time. Any event observed before cutoff is
   * removed, even if later events of its session remain.
   */
  public override suspend fun expireEvents(cutoff: Long) {
    val _sql: String = "DELETE FROM FieldWorkEventLog WHERE observedAt < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes links whose linkedAt is strictly before cutoff. A link at exactly the cutoff is kept.
   */
  public override suspend fun expireLinks(cutoff: Long) {
    val _sql: String = "DELETE FROM CallIdentityLink WHERE linkedAt < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  // Runs the interface's default cleanup inside one transaction.
  public override suspend fun cleanup(now: Long) {
    // An exception escaping the block rolls the transaction back, so a failed cleanup leaves none
    // of its deletions behind. now is passed through unchanged.
    return performInTransactionSuspending(__db) {
      super@FieldLogDao_Impl.cleanup(now)
    }
  }

  /**
   * Emits the 200 most recently observed stage rows, newest first, and emits again after each
   * committed write to LifecycleLog. Rows beyond 200 stay stored but are not emitted, and rows
   * with equal observedAt come in no defined order.
   */
  public override fun stages(): Flow<List<LifecycleLog>> {
    val _sql: String = "SELECT * FROM LifecycleLog ORDER BY observedAt DESC LIMIT 200"
    // The false argument runs the query outside a transaction. The array names the only table
    // whose changes trigger a re-query, so a query that also read another table would need that
    // table listed here.
    return createFlow(__db, false, arrayOf("LifecycleLog")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per query run, so SELECT * does not depend
        // on the table's column order. A renamed or missing column throws here, before any row is
        // read.
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfSourceApp: Int = getColumnIndexOrThrow(_stmt, "sourceApp")
        val _columnIndexOfAnonymizedCallRef: Int = getColumnIndexOrThrow(_stmt, "anonymizedCallRef")
        val _columnIndexOfLifecycleStage: Int = getColumnIndexOrThrow(_stmt, "lifecycleStage")
        val _columnIndexOfObservedAt: Int = getColumnIndexOrThrow(_stmt, "observedAt")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfActivityClass: Int = getColumnIndexOrThrow(_stmt, "activityClass")
        val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
        val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfGross: Int = getColumnIndexOrThrow(_stmt, "gross")
        val _columnIndexOfFee: Int = getColumnIndexOrThrow(_stmt, "fee")
        val _columnIndexOfNet: Int = getColumnIndexOrThrow(_stmt, "net")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfCompanyFieldPresent: Int = getColumnIndexOrThrow(_stmt,
            "companyFieldPresent")
        val _columnIndexOfOfficePhoneFieldPresent: Int = getColumnIndexOrThrow(_stmt,
            "officePhoneFieldPresent")
        val _columnIndexOfCompletionButtonPresent: Int = getColumnIndexOrThrow(_stmt,
            "completionButtonPresent")
        val _columnIndexOfCompletionEvidenceCode: Int = getColumnIndexOrThrow(_stmt,
            "completionEvidenceCode")
        val _columnIndexOfLifecycleResult: Int = getColumnIndexOrThrow(_stmt, "lifecycleResult")
        val _columnIndexOfMissingStages: Int = getColumnIndexOrThrow(_stmt, "missingStages")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // A new list is built on each run of the query, so every emission is its own list and
        // earlier emissions are never modified.
        val _result: MutableList<LifecycleLog> = mutableListOf()
        // step() moves to the next row and returns false after the last one. An empty table
        // therefore yields an empty list, not null.
        while (_stmt.step()) {
          val _item: LifecycleLog
          val _tmpCallType: String
          _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSessionId: String
          // sessionId, like the other non-null text columns of LifecycleLog, is read with getText
          // and no isNull check, matching the non-null binds in stage().
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpSourceApp: String
          _tmpSourceApp = _stmt.getText(_columnIndexOfSourceApp)
          val _tmpAnonymizedCallRef: String
          _tmpAnonymizedCallRef = _stmt.getText(_columnIndexOfAnonymizedCallRef)
          val _tmpLifecycleStage: String
          _tmpLifecycleStage = _stmt.getText(_columnIndexOfLifecycleStage)
          val _tmpObservedAt: Long
          _tmpObservedAt = _stmt.getLong(_columnIndexOfObservedAt)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpActivityClass: String?
          if (_stmt.isNull(_columnIndexOfActivityClass)) {
            _tmpActivityClass = null
          } else {
            _tmpActivityClass = _stmt.getText(_columnIndexOfActivityClass)
          }
          val _tmpSourceType: String?
          if (_stmt.isNull(_columnIndexOfSourceType)) {
            _tmpSourceType = null
          } else {
            _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
          }
          val _tmpConfidence: String?
          if (_stmt.isNull(_columnIndexOfConfidence)) {
            _tmpConfidence = null
          } else {
            _tmpConfidence = _stmt.getText(_columnIndexOfConfidence)
          }
          val _tmpAmount: Long?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          }
          val _tmpGross: Long?
          if (_stmt.isNull(_columnIndexOfGross)) {
            _tmpGross = null
          } else {
            _tmpGross = _stmt.getLong(_columnIndexOfGross)
          }
          val _tmpFee: Long?
          if (_stmt.isNull(_columnIndexOfFee)) {
            _tmpFee = null
          } else {
            _tmpFee = _stmt.getLong(_columnIndexOfFee)
          }
          val _tmpNet: Long?
          if (_stmt.isNull(_columnIndexOfNet)) {
            _tmpNet = null
          } else {
            _tmpNet = _stmt.getLong(_columnIndexOfNet)
          }
          val _tmpCompanyId: Long?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getLong(_columnIndexOfCompanyId)
          }
          val _tmpCompanyFieldPresent: Boolean
          val _tmp: Int
          // The stored integer is narrowed with toInt() and compared with 0. Zero reads back as
          // false, and any other value as true.
          _tmp = _stmt.getLong(_columnIndexOfCompanyFieldPresent).toInt()
          _tmpCompanyFieldPresent = _tmp != 0
          val _tmpOfficePhoneFieldPresent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfOfficePhoneFieldPresent).toInt()
          _tmpOfficePhoneFieldPresent = _tmp_1 != 0
          val _tmpCompletionButtonPresent: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfCompletionButtonPresent).toInt()
          _tmpCompletionButtonPresent = _tmp_2 != 0
          val _tmpCompletionEvidenceCode: String?
          if (_stmt.isNull(_columnIndexOfCompletionEvidenceCode)) {
            _tmpCompletionEvidenceCode = null
          } else {
            _tmpCompletionEvidenceCode = _stmt.getText(_columnIndexOfCompletionEvidenceCode)
          }
          val _tmpLifecycleResult: String
          _tmpLifecycleResult = _stmt.getText(_columnIndexOfLifecycleResult)
          val _tmpMissingStages: String
          _tmpMissingStages = _stmt.getText(_columnIndexOfMissingStages)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // The constructor arguments are positional and follow the table's column order, so this
          // call must keep the same order as LifecycleLog's parameters.
          _item =
              LifecycleLog(_tmpCallType,_tmpId,_tmpSessionId,_tmpSourceApp,_tmpAnonymizedCallRef,_tmpLifecycleStage,_tmpObservedAt,_tmpPackageName,_tmpActivityClass,_tmpSourceType,_tmpConfidence,_tmpAmount,_tmpGross,_tmpFee,_tmpNet,_tmpCompanyId,_tmpCompanyFieldPresent,_tmpOfficePhoneFieldPresent,_tmpCompletionButtonPresent,_tmpCompletionEvidenceCode,_tmpLifecycleResult,_tmpMissingStages,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same shape as stages(), but for events: the 200 newest by observedAt, re-emitted after each
   * committed write to FieldWorkEventLog. That includes writes from context() and bindCall().
   */
  public override fun events(): Flow<List<FieldWorkEventLog>> {
    val _sql: String = "SELECT * FROM FieldWorkEventLog ORDER BY observedAt DESC LIMIT 200"
    return createFlow(__db, false, arrayOf("FieldWorkEventLog")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes for all 41 event columns are resolved once before the loop, in the same order
        // the entity constructor takes its values.
        val _columnIndexOfRouteTimeJson: Int = getColumnIndexOrThrow(_stmt, "routeTimeJson")
        val _columnIndexOfIconVariant: Int = getColumnIndexOrThrow(_stmt, "iconVariant")
        val _columnIndexOfCallmanerVariant: Int = getColumnIndexOrThrow(_stmt, "callmanerVariant")
        val _columnIndexOfLogiVariant: Int = getColumnIndexOrThrow(_stmt, "logiVariant")
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfSourceApp: Int = getColumnIndexOrThrow(_stmt, "sourceApp")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfObservedAt: Int = getColumnIndexOrThrow(_stmt, "observedAt")
        val _columnIndexOfAnonymizedCallRef: Int = getColumnIndexOrThrow(_stmt, "anonymizedCallRef")
        val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
        val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
        val _columnIndexOfSignalLevel: Int = getColumnIndexOrThrow(_stmt, "signalLevel")
        val _columnIndexOfEvaluationMode: Int = getColumnIndexOrThrow(_stmt, "evaluationMode")
        val _columnIndexOfDisplayedAmount: Int = getColumnIndexOrThrow(_stmt, "displayedAmount")
        val _columnIndexOfDisplayedUnit: Int = getColumnIndexOrThrow(_stmt, "displayedUnit")
        val _columnIndexOfAmountBasis: Int = getColumnIndexOrThrow(_stmt, "amountBasis")
        val _columnIndexOfEstimatedDriveMinutes: Int = getColumnIndexOrThrow(_stmt,
            "estimatedDriveMinutes")
        val _columnIndexOfWonPerMinute: Int = getColumnIndexOrThrow(_stmt, "wonPerMinute")
        val _columnIndexOfPickupDistanceKm: Int = getColumnIndexOrThrow(_stmt, "pickupDistanceKm")
        val _columnIndexOfDistanceType: Int = getColumnIndexOrThrow(_stmt, "distanceType")
        val _columnIndexOfDestinationContextStatus: Int = getColumnIndexOrThrow(_stmt,
            "destinationContextStatus")
        val _columnIndexOfCallZoneCount: Int = getColumnIndexOrThrow(_stmt, "callZoneCount")
        val _columnIndexOfDeliveryCount: Int = getColumnIndexOrThrow(_stmt, "deliveryCount")
        val _columnIndexOfGross: Int = getColumnIndexOrThrow(_stmt, "gross")
        val _columnIndexOfFee: Int = getColumnIndexOrThrow(_stmt, "fee")
        val _columnIndexOfNet: Int = getColumnIndexOrThrow(_stmt, "net")
        val _columnIndexOfPaymentType: Int = getColumnIndexOrThrow(_stmt, "paymentType")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfCompanyMatched: Int = getColumnIndexOrThrow(_stmt, "companyMatched")
        val _columnIndexOfMultiWindow: Int = getColumnIndexOrThrow(_stmt, "multiWindow")
        val _columnIndexOfVisibleSupportedWindowCount: Int = getColumnIndexOrThrow(_stmt,
            "visibleSupportedWindowCount")
        val _columnIndexOfActiveSupportedApps: Int = getColumnIndexOrThrow(_stmt,
            "activeSupportedApps")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfServerTripId: Int = getColumnIndexOrThrow(_stmt, "serverTripId")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _columnIndexOfSignalReasons: Int = getColumnIndexOrThrow(_stmt, "signalReasons")
        val _columnIndexOfContextFailureReason: Int = getColumnIndexOrThrow(_stmt,
            "contextFailureReason")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _result: MutableList<FieldWorkEventLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: FieldWorkEventLog
          val _tmpRouteTimeJson: String?
          if (_stmt.isNull(_columnIndexOfRouteTimeJson)) {
            _tmpRouteTimeJson = null
          } else {
            _tmpRouteTimeJson = _stmt.getText(_columnIndexOfRouteTimeJson)
          }
          val _tmpIconVariant: String
          _tmpIconVariant = _stmt.getText(_columnIndexOfIconVariant)
          val _tmpCallmanerVariant: String
          _tmpCallmanerVariant = _stmt.getText(_columnIndexOfCallmanerVariant)
          val _tmpLogiVariant: String
          _tmpLogiVariant = _stmt.getText(_columnIndexOfLogiVariant)
          val _tmpCallType: String
          _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          // Unlike in LifecycleLog, sessionId is nullable here, so rows still waiting for
          // bindCall() come back with a null session.
          val _tmpSessionId: String?
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _tmpSessionId = null
          } else {
            _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          }
          val _tmpSourceApp: String
          _tmpSourceApp = _stmt.getText(_columnIndexOfSourceApp)
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpObservedAt: Long
          _tmpObservedAt = _stmt.getLong(_columnIndexOfObservedAt)
          val _tmpAnonymizedCallRef: String?
          if (_stmt.isNull(_columnIndexOfAnonymizedCallRef)) {
            _tmpAnonymizedCallRef = null
          } else {
            _tmpAnonymizedCallRef = _stmt.getText(_columnIndexOfAnonymizedCallRef)
          }
          val _tmpSourceType: String?
          if (_stmt.isNull(_columnIndexOfSourceType)) {
            _tmpSourceType = null
          } else {
            _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
          }
          val _tmpConfidence: String?
          if (_stmt.isNull(_columnIndexOfConfidence)) {
            _tmpConfidence = null
          } else {
            _tmpConfidence = _stmt.getText(_columnIndexOfConfidence)
          }
          val _tmpSignalLevel: String?
          if (_stmt.isNull(_columnIndexOfSignalLevel)) {
            _tmpSignalLevel = null
          } else {
            _tmpSignalLevel = _stmt.getText(_columnIndexOfSignalLevel)
          }
          val _tmpEvaluationMode: String?
          if (_stmt.isNull(_columnIndexOfEvaluationMode)) {
            _tmpEvaluationMode = null
          } else {
            _tmpEvaluationMode = _stmt.getText(_columnIndexOfEvaluationMode)
          }
          val _tmpDisplayedAmount: Long?
          if (_stmt.isNull(_columnIndexOfDisplayedAmount)) {
            _tmpDisplayedAmount = null
          } else {
            _tmpDisplayedAmount = _stmt.getLong(_columnIndexOfDisplayedAmount)
          }
          val _tmpDisplayedUnit: String?
          if (_stmt.isNull(_columnIndexOfDisplayedUnit)) {
            _tmpDisplayedUnit = null
          } else {
            _tmpDisplayedUnit = _stmt.getText(_columnIndexOfDisplayedUnit)
          }
          val _tmpAmountBasis: String?
          if (_stmt.isNull(_columnIndexOfAmountBasis)) {
            _tmpAmountBasis = null
          } else {
            _tmpAmountBasis = _stmt.getText(_columnIndexOfAmountBasis)
          }
          val _tmpEstimatedDriveMinutes: Int?
          if (_stmt.isNull(_columnIndexOfEstimatedDriveMinutes)) {
            _tmpEstimatedDriveMinutes = null
          } else {
            // The count is stored as a 64-bit integer and narrowed with toInt(), which keeps only
            // the low 32 bits if a larger number was ever written.
            _tmpEstimatedDriveMinutes = _stmt.getLong(_columnIndexOfEstimatedDriveMinutes).toInt()
          }
          val _tmpWonPerMinute: Double?
          if (_stmt.isNull(_columnIndexOfWonPerMinute)) {
            _tmpWonPerMinute = null
          } else {
            _tmpWonPerMinute = _stmt.getDouble(_columnIndexOfWonPerMinute)
          }
          val _tmpPickupDistanceKm: Double?
          if (_stmt.isNull(_columnIndexOfPickupDistanceKm)) {
            _tmpPickupDistanceKm = null
          } else {
            _tmpPickupDistanceKm = _stmt.getDouble(_columnIndexOfPickupDistanceKm)
          }
          val _tmpDistanceType: String?
          if (_stmt.isNull(_columnIndexOfDistanceType)) {
            _tmpDistanceType = null
          } else {
            _tmpDistanceType = _stmt.getText(_columnIndexOfDistanceType)
          }
          val _tmpDestinationContextStatus: String?
          if (_stmt.isNull(_columnIndexOfDestinationContextStatus)) {
            _tmpDestinationContextStatus = null
          } else {
            _tmpDestinationContextStatus = _stmt.getText(_columnIndexOfDestinationContextStatus)
          }
          val _tmpCallZoneCount: Int?
          if (_stmt.isNull(_columnIndexOfCallZoneCount)) {
            _tmpCallZoneCount = null
          } else {
            _tmpCallZoneCount = _stmt.getLong(_columnIndexOfCallZoneCount).toInt()
          }
          val _tmpDeliveryCount: Int?
          if (_stmt.isNull(_columnIndexOfDeliveryCount)) {
            _tmpDeliveryCount = null
          } else {
            _tmpDeliveryCount = _stmt.getLong(_columnIndexOfDeliveryCount).toInt()
          }
          val _tmpGross: Long?
          if (_stmt.isNull(_columnIndexOfGross)) {
            _tmpGross = null
          } else {
            _tmpGross = _stmt.getLong(_columnIndexOfGross)
          }
          val _tmpFee: Long?
          if (_stmt.isNull(_columnIndexOfFee)) {
            _tmpFee = null
          } else {
            _tmpFee = _stmt.getLong(_columnIndexOfFee)
          }
          val _tmpNet: Long?
          if (_stmt.isNull(_columnIndexOfNet)) {
            _tmpNet = null
          } else {
            _tmpNet = _stmt.getLong(_columnIndexOfNet)
          }
          val _tmpPaymentType: String?
          if (_stmt.isNull(_columnIndexOfPaymentType)) {
            _tmpPaymentType = null
          } else {
            _tmpPaymentType = _stmt.getText(_columnIndexOfPaymentType)
          }
          val _tmpCompanyId: Long?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getLong(_columnIndexOfCompanyId)
          }
          val _tmpCompanyMatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompanyMatched).toInt()
          _tmpCompanyMatched = _tmp != 0
          val _tmpMultiWindow: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMultiWindow).toInt()
          _tmpMultiWindow = _tmp_1 != 0
          val _tmpVisibleSupportedWindowCount: Int?
          if (_stmt.isNull(_columnIndexOfVisibleSupportedWindowCount)) {
            _tmpVisibleSupportedWindowCount = null
          } else {
            _tmpVisibleSupportedWindowCount =
                _stmt.getLong(_columnIndexOfVisibleSupportedWindowCount).toInt()
          }
          val _tmpActiveSupportedApps: String?
          if (_stmt.isNull(_columnIndexOfActiveSupportedApps)) {
            _tmpActiveSupportedApps = null
          } else {
            _tmpActiveSupportedApps = _stmt.getText(_columnIndexOfActiveSupportedApps)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpServerTripId: Long?
          if (_stmt.isNull(_columnIndexOfServerTripId)) {
            _tmpServerTripId = null
          } else {
            _tmpServerTripId = _stmt.getLong(_columnIndexOfServerTripId)
          }
          val _tmpFirstSeenAt: Long?
          if (_stmt.isNull(_columnIndexOfFirstSeenAt)) {
            _tmpFirstSeenAt = null
          } else {
            _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          }
          val _tmpSignalReasons: String?
          if (_stmt.isNull(_columnIndexOfSignalReasons)) {
            _tmpSignalReasons = null
          } else {
            _tmpSignalReasons = _stmt.getText(_columnIndexOfSignalReasons)
          }
          val _tmpContextFailureReason: String?
          if (_stmt.isNull(_columnIndexOfContextFailureReason)) {
            _tmpContextFailureReason = null
          } else {
            _tmpContextFailureReason = _stmt.getText(_columnIndexOfContextFailureReason)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          // Same positional rule as in stages(): 41 values in column order, which must match
          // FieldWorkEventLog's parameter order.
          _item =
              FieldWorkEventLog(_tmpRouteTimeJson,_tmpIconVariant,_tmpCallmanerVariant,_tmpLogiVariant,_tmpCallType,_tmpId,_tmpEventId,_tmpSessionId,_tmpSourceApp,_tmpEventType,_tmpObservedAt,_tmpAnonymizedCallRef,_tmpSourceType,_tmpConfidence,_tmpSignalLevel,_tmpEvaluationMode,_tmpDisplayedAmount,_tmpDisplayedUnit,_tmpAmountBasis,_tmpEstimatedDriveMinutes,_tmpWonPerMinute,_tmpPickupDistanceKm,_tmpDistanceType,_tmpDestinationContextStatus,_tmpCallZoneCount,_tmpDeliveryCount,_tmpGross,_tmpFee,_tmpNet,_tmpPaymentType,_tmpCompanyId,_tmpCompanyMatched,_tmpMultiWindow,_tmpVisibleSupportedWindowCount,_tmpActiveSupportedApps,_tmpCreatedAt,_tmpServerTripId,_tmpFirstSeenAt,_tmpSignalReasons,_tmpContextFailureReason,_tmpCompletedAt)
          _result.add(_item)
        }
        // The list becomes the block's result, and the finally clause still closes the statement
        // after the value is produced.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to 5000 links, newest linkedAt first, and re-emits on each committed change to
   * CallIdentityLink. The cap is far above the 200 used for stages and events, so the whole table
   * is emitted until it grows past 5000 rows.
   */
  public override fun links(): Flow<List<CallIdentityLink>> {
    val _sql: String = "SELECT * FROM CallIdentityLink ORDER BY linkedAt DESC LIMIT 5000"
    // Only CallIdentityLink is watched, so writes to the two log tables do not re-run this query.
    return createFlow(__db, false, arrayOf("CallIdentityLink")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourceApp: Int = getColumnIndexOrThrow(_stmt, "sourceApp")
        val _columnIndexOfPreAssignCallRef: Int = getColumnIndexOrThrow(_stmt, "preAssignCallRef")
        val _columnIndexOfAssignedCallRef: Int = getColumnIndexOrThrow(_stmt, "assignedCallRef")
        val _columnIndexOfLinkedAt: Int = getColumnIndexOrThrow(_stmt, "linkedAt")
        val _columnIndexOfLinkEvidence: Int = getColumnIndexOrThrow(_stmt, "linkEvidence")
        val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
        val _result: MutableList<CallIdentityLink> = mutableListOf()
        // Every link column is non-null, so each row is copied field by field with no null
        // handling.
        while (_stmt.step()) {
          val _item: CallIdentityLink
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSourceApp: String
          _tmpSourceApp = _stmt.getText(_columnIndexOfSourceApp)
          val _tmpPreAssignCallRef: String
          _tmpPreAssignCallRef = _stmt.getText(_columnIndexOfPreAssignCallRef)
          val _tmpAssignedCallRef: String
          _tmpAssignedCallRef = _stmt.getText(_columnIndexOfAssignedCallRef)
          val _tmpLinkedAt: Long
          _tmpLinkedAt = _stmt.getLong(_columnIndexOfLinkedAt)
          val _tmpLinkEvidence: String
          _tmpLinkEvidence = _stmt.getText(_columnIndexOfLinkEvidence)
          val _tmpConfidence: String
          _tmpConfidence = _stmt.getText(_columnIndexOfConfidence)
          _item =
              CallIdentityLink(_tmpId,_tmpSourceApp,_tmpPreAssignCallRef,_tmpAssignedCallRef,_tmpLinkedAt,_tmpLinkEvidence,_tmpConfidence)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every stage of one session in no defined order, because the query has no ORDER BY. An
   * unknown session gives an empty list.
   */
  public override suspend fun sessionStages(session: String): List<LifecycleLog> {
    val _sql: String = "SELECT * FROM LifecycleLog WHERE sessionId=?"
    // true and false select a read-only connection and no transaction. The result is a one-time
    // snapshot that does not update when the table changes, unlike stages().
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, session)
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfSourceApp: Int = getColumnIndexOrThrow(_stmt, "sourceApp")
        val _columnIndexOfAnonymizedCallRef: Int = getColumnIndexOrThrow(_stmt, "anonymizedCallRef")
        val _columnIndexOfLifecycleStage: Int = getColumnIndexOrThrow(_stmt, "lifecycleStage")
        val _columnIndexOfObservedAt: Int = getColumnIndexOrThrow(_stmt, "observedAt")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfActivityClass: Int = getColumnIndexOrThrow(_stmt, "activityClass")
        val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
        val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfGross: Int = getColumnIndexOrThrow(_stmt, "gross")
        val _columnIndexOfFee: Int = getColumnIndexOrThrow(_stmt, "fee")
        val _columnIndexOfNet: Int = getColumnIndexOrThrow(_stmt, "net")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfCompanyFieldPresent: Int = getColumnIndexOrThrow(_stmt,
            "companyFieldPresent")
        val _columnIndexOfOfficePhoneFieldPresent: Int = getColumnIndexOrThrow(_stmt,
            "officePhoneFieldPresent")
        val _columnIndexOfCompletionButtonPresent: Int = getColumnIndexOrThrow(_stmt,
            "completionButtonPresent")
        val _columnIndexOfCompletionEvidenceCode: Int = getColumnIndexOrThrow(_stmt,
            "completionEvidenceCode")
        val _columnIndexOfLifecycleResult: Int = getColumnIndexOrThrow(_stmt, "lifecycleResult")
        val _columnIndexOfMissingStages: Int = getColumnIndexOrThrow(_stmt, "missingStages")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // A fresh list is built for each call and handed to the caller. Nothing here keeps a
        // reference to it.
        val _result: MutableList<LifecycleLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: LifecycleLog
          val _tmpCallType: String
          _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpSourceApp: String
          _tmpSourceApp = _stmt.getText(_columnIndexOfSourceApp)
          val _tmpAnonymizedCallRef: String
          _tmpAnonymizedCallRef = _stmt.getText(_columnIndexOfAnonymizedCallRef)
          val _tmpLifecycleStage: String
          _tmpLifecycleStage = _stmt.getText(_columnIndexOfLifecycleStage)
          val _tmpObservedAt: Long
          _tmpObservedAt = _stmt.getLong(_columnIndexOfObservedAt)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpActivityClass: String?
          if (_stmt.isNull(_columnIndexOfActivityClass)) {
            _tmpActivityClass = null
          } else {
            _tmpActivityClass = _stmt.getText(_columnIndexOfActivityClass)
          }
          val _tmpSourceType: String?
          if (_stmt.isNull(_columnIndexOfSourceType)) {
            _tmpSourceType = null
          } else {
            _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
          }
          val _tmpConfidence: String?
          if (_stmt.isNull(_columnIndexOfConfidence)) {
            _tmpConfidence = null
          } else {
            _tmpConfidence = _stmt.getText(_columnIndexOfConfidence)
          }
          val _tmpAmount: Long?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          }
          val _tmpGross: Long?
          if (_stmt.isNull(_columnIndexOfGross)) {
            _tmpGross = null
          } else {
            _tmpGross = _stmt.getLong(_columnIndexOfGross)
          }
          val _tmpFee: Long?
          if (_stmt.isNull(_columnIndexOfFee)) {
            _tmpFee = null
          } else {
            _tmpFee = _stmt.getLong(_columnIndexOfFee)
          }
          val _tmpNet: Long?
          if (_stmt.isNull(_columnIndexOfNet)) {
            _tmpNet = null
          } else {
            _tmpNet = _stmt.getLong(_columnIndexOfNet)
          }
          val _tmpCompanyId: Long?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getLong(_columnIndexOfCompanyId)
          }
          val _tmpCompanyFieldPresent: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompanyFieldPresent).toInt()
          _tmpCompanyFieldPresent = _tmp != 0
          val _tmpOfficePhoneFieldPresent: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfOfficePhoneFieldPresent).toInt()
          _tmpOfficePhoneFieldPresent = _tmp_1 != 0
          val _tmpCompletionButtonPresent: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfCompletionButtonPresent).toInt()
          _tmpCompletionButtonPresent = _tmp_2 != 0
          val _tmpCompletionEvidenceCode: String?
          if (_stmt.isNull(_columnIndexOfCompletionEvidenceCode)) {
            _tmpCompletionEvidenceCode = null
          } else {
            _tmpCompletionEvidenceCode = _stmt.getText(_columnIndexOfCompletionEvidenceCode)
          }
          val _tmpLifecycleResult: String
          _tmpLifecycleResult = _stmt.getText(_columnIndexOfLifecycleResult)
          val _tmpMissingStages: String
          _tmpMissingStages = _stmt.getText(_columnIndexOfMissingStages)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item =
              LifecycleLog(_tmpCallType,_tmpId,_tmpSessionId,_tmpSourceApp,_tmpAnonymizedCallRef,_tmpLifecycleStage,_tmpObservedAt,_tmpPackageName,_tmpActivityClass,_tmpSourceType,_tmpConfidence,_tmpAmount,_tmpGross,_tmpFee,_tmpNet,_tmpCompanyId,_tmpCompanyFieldPresent,_tmpOfficePhoneFieldPresent,_tmpCompletionButtonPresent,_tmpCompletionEvidenceCode,_tmpLifecycleResult,_tmpMissingStages,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one event by its text id column and returns null when none matches.
   */
  public override suspend fun eventById(id: String): FieldWorkEventLog? {
    val _sql: String = "SELECT * FROM FieldWorkEventLog WHERE id=?"
    // Read-only connection and no transaction, as in sessionStages().
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // All 41 column indexes are resolved before the first step(), so a missing column throws
        // even when no event matches the id.
        val _columnIndexOfRouteTimeJson: Int = getColumnIndexOrThrow(_stmt, "routeTimeJson")
        val _columnIndexOfIconVariant: Int = getColumnIndexOrThrow(_stmt, "iconVariant")
        val _columnIndexOfCallmanerVariant: Int = getColumnIndexOrThrow(_stmt, "callmanerVariant")
        val _columnIndexOfLogiVariant: Int = getColumnIndexOrThrow(_stmt, "logiVariant")
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfSourceApp: Int = getColumnIndexOrThrow(_stmt, "sourceApp")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfObservedAt: Int = getColumnIndexOrThrow(_stmt, "observedAt")
        val _columnIndexOfAnonymizedCallRef: Int = getColumnIndexOrThrow(_stmt, "anonymizedCallRef")
        val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
        val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
        val _columnIndexOfSignalLevel: Int = getColumnIndexOrThrow(_stmt, "signalLevel")
        val _columnIndexOfEvaluationMode: Int = getColumnIndexOrThrow(_stmt, "evaluationMode")
        val _columnIndexOfDisplayedAmount: Int = getColumnIndexOrThrow(_stmt, "displayedAmount")
        val _columnIndexOfDisplayedUnit: Int = getColumnIndexOrThrow(_stmt, "displayedUnit")
        val _columnIndexOfAmountBasis: Int = getColumnIndexOrThrow(_stmt, "amountBasis")
        val _columnIndexOfEstimatedDriveMinutes: Int = getColumnIndexOrThrow(_stmt,
            "estimatedDriveMinutes")
        val _columnIndexOfWonPerMinute: Int = getColumnIndexOrThrow(_stmt, "wonPerMinute")
        val _columnIndexOfPickupDistanceKm: Int = getColumnIndexOrThrow(_stmt, "pickupDistanceKm")
        val _columnIndexOfDistanceType: Int = getColumnIndexOrThrow(_stmt, "distanceType")
        val _columnIndexOfDestinationContextStatus: Int = getColumnIndexOrThrow(_stmt,
            "destinationContextStatus")
        val _columnIndexOfCallZoneCount: Int = getColumnIndexOrThrow(_stmt, "callZoneCount")
        val _columnIndexOfDeliveryCount: Int = getColumnIndexOrThrow(_stmt, "deliveryCount")
        val _columnIndexOfGross: Int = getColumnIndexOrThrow(_stmt, "gross")
        val _columnIndexOfFee: Int = getColumnIndexOrThrow(_stmt, "fee")
        val _columnIndexOfNet: Int = getColumnIndexOrThrow(_stmt, "net")
        val _columnIndexOfPaymentType: Int = getColumnIndexOrThrow(_stmt, "paymentType")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfCompanyMatched: Int = getColumnIndexOrThrow(_stmt, "companyMatched")
        val _columnIndexOfMultiWindow: Int = getColumnIndexOrThrow(_stmt, "multiWindow")
        val _columnIndexOfVisibleSupportedWindowCount: Int = getColumnIndexOrThrow(_stmt,
            "visibleSupportedWindowCount")
        val _columnIndexOfActiveSupportedApps: Int = getColumnIndexOrThrow(_stmt,
            "activeSupportedApps")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfServerTripId: Int = getColumnIndexOrThrow(_stmt, "serverTripId")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _columnIndexOfSignalReasons: Int = getColumnIndexOrThrow(_stmt, "signalReasons")
        val _columnIndexOfContextFailureReason: Int = getColumnIndexOrThrow(_stmt,
            "contextFailureReason")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        // step() is called once. The first matching row, if there is one, becomes the result, and
        // any further rows are never read.
        val _result: FieldWorkEventLog?
        if (_stmt.step()) {
          val _tmpRouteTimeJson: String?
          if (_stmt.isNull(_columnIndexOfRouteTimeJson)) {
            _tmpRouteTimeJson = null
          } else {
            _tmpRouteTimeJson = _stmt.getText(_columnIndexOfRouteTimeJson)
          }
          val _tmpIconVariant: String
          _tmpIconVariant = _stmt.getText(_columnIndexOfIconVariant)
          val _tmpCallmanerVariant: String
          _tmpCallmanerVariant = _stmt.getText(_columnIndexOfCallmanerVariant)
          val _tmpLogiVariant: String
          _tmpLogiVariant = _stmt.getText(_columnIndexOfLogiVariant)
          val _tmpCallType: String
          _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpSessionId: String?
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _tmpSessionId = null
          } else {
            _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          }
          val _tmpSourceApp: String
          _tmpSourceApp = _stmt.getText(_columnIndexOfSourceApp)
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpObservedAt: Long
          _tmpObservedAt = _stmt.getLong(_columnIndexOfObservedAt)
          val _tmpAnonymizedCallRef: String?
          if (_stmt.isNull(_columnIndexOfAnonymizedCallRef)) {
            _tmpAnonymizedCallRef = null
          } else {
            _tmpAnonymizedCallRef = _stmt.getText(_columnIndexOfAnonymizedCallRef)
          }
          val _tmpSourceType: String?
          if (_stmt.isNull(_columnIndexOfSourceType)) {
            _tmpSourceType = null
          } else {
            _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
          }
          val _tmpConfidence: String?
          if (_stmt.isNull(_columnIndexOfConfidence)) {
            _tmpConfidence = null
          } else {
            _tmpConfidence = _stmt.getText(_columnIndexOfConfidence)
          }
          val _tmpSignalLevel: String?
          if (_stmt.isNull(_columnIndexOfSignalLevel)) {
            _tmpSignalLevel = null
          } else {
            _tmpSignalLevel = _stmt.getText(_columnIndexOfSignalLevel)
          }
          val _tmpEvaluationMode: String?
          if (_stmt.isNull(_columnIndexOfEvaluationMode)) {
            _tmpEvaluationMode = null
          } else {
            _tmpEvaluationMode = _stmt.getText(_columnIndexOfEvaluationMode)
          }
          val _tmpDisplayedAmount: Long?
          if (_stmt.isNull(_columnIndexOfDisplayedAmount)) {
            _tmpDisplayedAmount = null
          } else {
            _tmpDisplayedAmount = _stmt.getLong(_columnIndexOfDisplayedAmount)
          }
          val _tmpDisplayedUnit: String?
          if (_stmt.isNull(_columnIndexOfDisplayedUnit)) {
            _tmpDisplayedUnit = null
          } else {
            _tmpDisplayedUnit = _stmt.getText(_columnIndexOfDisplayedUnit)
          }
          val _tmpAmountBasis: String?
          if (_stmt.isNull(_columnIndexOfAmountBasis)) {
            _tmpAmountBasis = null
          } else {
            _tmpAmountBasis = _stmt.getText(_columnIndexOfAmountBasis)
          }
          val _tmpEstimatedDriveMinutes: Int?
          if (_stmt.isNull(_columnIndexOfEstimatedDriveMinutes)) {
            _tmpEstimatedDriveMinutes = null
          } else {
            _tmpEstimatedDriveMinutes = _stmt.getLong(_columnIndexOfEstimatedDriveMinutes).toInt()
          }
          val _tmpWonPerMinute: Double?
          if (_stmt.isNull(_columnIndexOfWonPerMinute)) {
            _tmpWonPerMinute = null
          } else {
            _tmpWonPerMinute = _stmt.getDouble(_columnIndexOfWonPerMinute)
          }
          val _tmpPickupDistanceKm: Double?
          if (_stmt.isNull(_columnIndexOfPickupDistanceKm)) {
            _tmpPickupDistanceKm = null
          } else {
            _tmpPickupDistanceKm = _stmt.getDouble(_columnIndexOfPickupDistanceKm)
          }
          val _tmpDistanceType: String?
          if (_stmt.isNull(_columnIndexOfDistanceType)) {
            _tmpDistanceType = null
          } else {
            _tmpDistanceType = _stmt.getText(_columnIndexOfDistanceType)
          }
          val _tmpDestinationContextStatus: String?
          if (_stmt.isNull(_columnIndexOfDestinationContextStatus)) {
            _tmpDestinationContextStatus = null
          } else {
            _tmpDestinationContextStatus = _stmt.getText(_columnIndexOfDestinationContextStatus)
          }
          val _tmpCallZoneCount: Int?
          if (_stmt.isNull(_columnIndexOfCallZoneCount)) {
            _tmpCallZoneCount = null
          } else {
            _tmpCallZoneCount = _stmt.getLong(_columnIndexOfCallZoneCount).toInt()
          }
          val _tmpDeliveryCount: Int?
          if (_stmt.isNull(_columnIndexOfDeliveryCount)) {
            _tmpDeliveryCount = null
          } else {
            _tmpDeliveryCount = _stmt.getLong(_columnIndexOfDeliveryCount).toInt()
          }
          val _tmpGross: Long?
          if (_stmt.isNull(_columnIndexOfGross)) {
            _tmpGross = null
          } else {
            _tmpGross = _stmt.getLong(_columnIndexOfGross)
          }
          val _tmpFee: Long?
          if (_stmt.isNull(_columnIndexOfFee)) {
            _tmpFee = null
          } else {
            _tmpFee = _stmt.getLong(_columnIndexOfFee)
          }
          val _tmpNet: Long?
          if (_stmt.isNull(_columnIndexOfNet)) {
            _tmpNet = null
          } else {
            _tmpNet = _stmt.getLong(_columnIndexOfNet)
          }
          val _tmpPaymentType: String?
          if (_stmt.isNull(_columnIndexOfPaymentType)) {
            _tmpPaymentType = null
          } else {
            _tmpPaymentType = _stmt.getText(_columnIndexOfPaymentType)
          }
          val _tmpCompanyId: Long?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getLong(_columnIndexOfCompanyId)
          }
          val _tmpCompanyMatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompanyMatched).toInt()
          _tmpCompanyMatched = _tmp != 0
          val _tmpMultiWindow: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMultiWindow).toInt()
          _tmpMultiWindow = _tmp_1 != 0
          val _tmpVisibleSupportedWindowCount: Int?
          if (_stmt.isNull(_columnIndexOfVisibleSupportedWindowCount)) {
            _tmpVisibleSupportedWindowCount = null
          } else {
            _tmpVisibleSupportedWindowCount =
                _stmt.getLong(_columnIndexOfVisibleSupportedWindowCount).toInt()
          }
          val _tmpActiveSupportedApps: String?
          if (_stmt.isNull(_columnIndexOfActiveSupportedApps)) {
            _tmpActiveSupportedApps = null
          } else {
            _tmpActiveSupportedApps = _stmt.getText(_columnIndexOfActiveSupportedApps)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpServerTripId: Long?
          if (_stmt.isNull(_columnIndexOfServerTripId)) {
            _tmpServerTripId = null
          } else {
            _tmpServerTripId = _stmt.getLong(_columnIndexOfServerTripId)
          }
          val _tmpFirstSeenAt: Long?
          if (_stmt.isNull(_columnIndexOfFirstSeenAt)) {
            _tmpFirstSeenAt = null
          } else {
            _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          }
          val _tmpSignalReasons: String?
          if (_stmt.isNull(_columnIndexOfSignalReasons)) {
            _tmpSignalReasons = null
          } else {
            _tmpSignalReasons = _stmt.getText(_columnIndexOfSignalReasons)
          }
          val _tmpContextFailureReason: String?
          if (_stmt.isNull(_columnIndexOfContextFailureReason)) {
            _tmpContextFailureReason = null
          } else {
            _tmpContextFailureReason = _stmt.getText(_columnIndexOfContextFailureReason)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          _result =
              FieldWorkEventLog(_tmpRouteTimeJson,_tmpIconVariant,_tmpCallmanerVariant,_tmpLogiVariant,_tmpCallType,_tmpId,_tmpEventId,_tmpSessionId,_tmpSourceApp,_tmpEventType,_tmpObservedAt,_tmpAnonymizedCallRef,_tmpSourceType,_tmpConfidence,_tmpSignalLevel,_tmpEvaluationMode,_tmpDisplayedAmount,_tmpDisplayedUnit,_tmpAmountBasis,_tmpEstimatedDriveMinutes,_tmpWonPerMinute,_tmpPickupDistanceKm,_tmpDistanceType,_tmpDestinationContextStatus,_tmpCallZoneCount,_tmpDeliveryCount,_tmpGross,_tmpFee,_tmpNet,_tmpPaymentType,_tmpCompanyId,_tmpCompanyMatched,_tmpMultiWindow,_tmpVisibleSupportedWindowCount,_tmpActiveSupportedApps,_tmpCreatedAt,_tmpServerTripId,_tmpFirstSeenAt,_tmpSignalReasons,_tmpContextFailureReason,_tmpCompletedAt)
        } else {
          // No row means no event with that id, and that is reported as null rather than as an
          // exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads back the events that bindCall(app, prior, assigned) can have tied to a session: rows
   * from app, stored under prior, that now carry sessionId assigned. Called after bindCall with
   * the same arguments, it returns those rows plus any that already held assigned. It shares its
   * name with boundEvents(limit) but only reads.
   */
  public override suspend fun boundEvents(
    app: String,
    prior: String,
    assigned: String,
  ): List<FieldWorkEventLog> {
    // LIMIT 100 with no ORDER BY caps the list at 100 rows in no defined order. With more than 100
    // matches, which rows are left out is not determined.
    val _sql: String = "SELECT * FROM FieldWorkEventLog WHERE sourceApp=? AND anonymizedCallRef=? AND sessionId=? LIMIT 100"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding follows the WHERE clause here: app, prior, then assigned. bindCall() binds
        // assigned first because its SQL sets that value before filtering.
        _stmt.bindText(_argIndex, app)
        _argIndex = 2
        _stmt.bindText(_argIndex, prior)
        _argIndex = 3
        _stmt.bindText(_argIndex, assigned)
        val _columnIndexOfRouteTimeJson: Int = getColumnIndexOrThrow(_stmt, "routeTimeJson")
        val _columnIndexOfIconVariant: Int = getColumnIndexOrThrow(_stmt, "iconVariant")
        val _columnIndexOfCallmanerVariant: Int = getColumnIndexOrThrow(_stmt, "callmanerVariant")
        val _columnIndexOfLogiVariant: Int = getColumnIndexOrThrow(_stmt, "logiVariant")
        val _columnIndexOfCallType: Int = getColumnIndexOrThrow(_stmt, "callType")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "eventId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfSourceApp: Int = getColumnIndexOrThrow(_stmt, "sourceApp")
        val _columnIndexOfEventType: Int = getColumnIndexOrThrow(_stmt, "eventType")
        val _columnIndexOfObservedAt: Int = getColumnIndexOrThrow(_stmt, "observedAt")
        val _columnIndexOfAnonymizedCallRef: Int = getColumnIndexOrThrow(_stmt, "anonymizedCallRef")
        val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "sourceType")
        val _columnIndexOfConfidence: Int = getColumnIndexOrThrow(_stmt, "confidence")
        val _columnIndexOfSignalLevel: Int = getColumnIndexOrThrow(_stmt, "signalLevel")
        val _columnIndexOfEvaluationMode: Int = getColumnIndexOrThrow(_stmt, "evaluationMode")
        val _columnIndexOfDisplayedAmount: Int = getColumnIndexOrThrow(_stmt, "displayedAmount")
        val _columnIndexOfDisplayedUnit: Int = getColumnIndexOrThrow(_stmt, "displayedUnit")
        val _columnIndexOfAmountBasis: Int = getColumnIndexOrThrow(_stmt, "amountBasis")
        val _columnIndexOfEstimatedDriveMinutes: Int = getColumnIndexOrThrow(_stmt,
            "estimatedDriveMinutes")
        val _columnIndexOfWonPerMinute: Int = getColumnIndexOrThrow(_stmt, "wonPerMinute")
        val _columnIndexOfPickupDistanceKm: Int = getColumnIndexOrThrow(_stmt, "pickupDistanceKm")
        val _columnIndexOfDistanceType: Int = getColumnIndexOrThrow(_stmt, "distanceType")
        val _columnIndexOfDestinationContextStatus: Int = getColumnIndexOrThrow(_stmt,
            "destinationContextStatus")
        val _columnIndexOfCallZoneCount: Int = getColumnIndexOrThrow(_stmt, "callZoneCount")
        val _columnIndexOfDeliveryCount: Int = getColumnIndexOrThrow(_stmt, "deliveryCount")
        val _columnIndexOfGross: Int = getColumnIndexOrThrow(_stmt, "gross")
        val _columnIndexOfFee: Int = getColumnIndexOrThrow(_stmt, "fee")
        val _columnIndexOfNet: Int = getColumnIndexOrThrow(_stmt, "net")
        val _columnIndexOfPaymentType: Int = getColumnIndexOrThrow(_stmt, "paymentType")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfCompanyMatched: Int = getColumnIndexOrThrow(_stmt, "companyMatched")
        val _columnIndexOfMultiWindow: Int = getColumnIndexOrThrow(_stmt, "multiWindow")
        val _columnIndexOfVisibleSupportedWindowCount: Int = getColumnIndexOrThrow(_stmt,
            "visibleSupportedWindowCount")
        val _columnIndexOfActiveSupportedApps: Int = getColumnIndexOrThrow(_stmt,
            "activeSupportedApps")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfServerTripId: Int = getColumnIndexOrThrow(_stmt, "serverTripId")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _columnIndexOfSignalReasons: Int = getColumnIndexOrThrow(_stmt, "signalReasons")
        val _columnIndexOfContextFailureReason: Int = getColumnIndexOrThrow(_stmt,
            "contextFailureReason")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        // Holds up to 100 events. With no match the list stays empty rather than null.
        val _result: MutableList<FieldWorkEventLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: FieldWorkEventLog
          val _tmpRouteTimeJson: String?
          if (_stmt.isNull(_columnIndexOfRouteTimeJson)) {
            _tmpRouteTimeJson = null
          } else {
            _tmpRouteTimeJson = _stmt.getText(_columnIndexOfRouteTimeJson)
          }
          val _tmpIconVariant: String
          _tmpIconVariant = _stmt.getText(_columnIndexOfIconVariant)
          val _tmpCallmanerVariant: String
          _tmpCallmanerVariant = _stmt.getText(_columnIndexOfCallmanerVariant)
          val _tmpLogiVariant: String
          _tmpLogiVariant = _stmt.getText(_columnIndexOfLogiVariant)
          val _tmpCallType: String
          _tmpCallType = _stmt.getText(_columnIndexOfCallType)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpSessionId: String?
          if (_stmt.isNull(_columnIndexOfSessionId)) {
            _tmpSessionId = null
          } else {
            _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          }
          val _tmpSourceApp: String
          _tmpSourceApp = _stmt.getText(_columnIndexOfSourceApp)
          val _tmpEventType: String
          _tmpEventType = _stmt.getText(_columnIndexOfEventType)
          val _tmpObservedAt: Long
          _tmpObservedAt = _stmt.getLong(_columnIndexOfObservedAt)
          val _tmpAnonymizedCallRef: String?
          if (_stmt.isNull(_columnIndexOfAnonymizedCallRef)) {
            _tmpAnonymizedCallRef = null
          } else {
            _tmpAnonymizedCallRef = _stmt.getText(_columnIndexOfAnonymizedCallRef)
          }
          val _tmpSourceType: String?
          if (_stmt.isNull(_columnIndexOfSourceType)) {
            _tmpSourceType = null
          } else {
            _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
          }
          val _tmpConfidence: String?
          if (_stmt.isNull(_columnIndexOfConfidence)) {
            _tmpConfidence = null
          } else {
            _tmpConfidence = _stmt.getText(_columnIndexOfConfidence)
          }
          val _tmpSignalLevel: String?
          if (_stmt.isNull(_columnIndexOfSignalLevel)) {
            _tmpSignalLevel = null
          } else {
            _tmpSignalLevel = _stmt.getText(_columnIndexOfSignalLevel)
          }
          val _tmpEvaluationMode: String?
          if (_stmt.isNull(_columnIndexOfEvaluationMode)) {
            _tmpEvaluationMode = null
          } else {
            _tmpEvaluationMode = _stmt.getText(_columnIndexOfEvaluationMode)
          }
          val _tmpDisplayedAmount: Long?
          if (_stmt.isNull(_columnIndexOfDisplayedAmount)) {
            _tmpDisplayedAmount = null
          } else {
            _tmpDisplayedAmount = _stmt.getLong(_columnIndexOfDisplayedAmount)
          }
          val _tmpDisplayedUnit: String?
          if (_stmt.isNull(_columnIndexOfDisplayedUnit)) {
            _tmpDisplayedUnit = null
          } else {
            _tmpDisplayedUnit = _stmt.getText(_columnIndexOfDisplayedUnit)
          }
          val _tmpAmountBasis: String?
          if (_stmt.isNull(_columnIndexOfAmountBasis)) {
            _tmpAmountBasis = null
          } else {
            _tmpAmountBasis = _stmt.getText(_columnIndexOfAmountBasis)
          }
          val _tmpEstimatedDriveMinutes: Int?
          if (_stmt.isNull(_columnIndexOfEstimatedDriveMinutes)) {
            _tmpEstimatedDriveMinutes = null
          } else {
            _tmpEstimatedDriveMinutes = _stmt.getLong(_columnIndexOfEstimatedDriveMinutes).toInt()
          }
          val _tmpWonPerMinute: Double?
          if (_stmt.isNull(_columnIndexOfWonPerMinute)) {
            _tmpWonPerMinute = null
          } else {
            _tmpWonPerMinute = _stmt.getDouble(_columnIndexOfWonPerMinute)
          }
          val _tmpPickupDistanceKm: Double?
          if (_stmt.isNull(_columnIndexOfPickupDistanceKm)) {
            _tmpPickupDistanceKm = null
          } else {
            _tmpPickupDistanceKm = _stmt.getDouble(_columnIndexOfPickupDistanceKm)
          }
          val _tmpDistanceType: String?
          if (_stmt.isNull(_columnIndexOfDistanceType)) {
            _tmpDistanceType = null
          } else {
            _tmpDistanceType = _stmt.getText(_columnIndexOfDistanceType)
          }
          val _tmpDestinationContextStatus: String?
          if (_stmt.isNull(_columnIndexOfDestinationContextStatus)) {
            _tmpDestinationContextStatus = null
          } else {
            _tmpDestinationContextStatus = _stmt.getText(_columnIndexOfDestinationContextStatus)
          }
          val _tmpCallZoneCount: Int?
          if (_stmt.isNull(_columnIndexOfCallZoneCount)) {
            _tmpCallZoneCount = null
          } else {
            _tmpCallZoneCount = _stmt.getLong(_columnIndexOfCallZoneCount).toInt()
          }
          val _tmpDeliveryCount: Int?
          if (_stmt.isNull(_columnIndexOfDeliveryCount)) {
            _tmpDeliveryCount = null
          } else {
            _tmpDeliveryCount = _stmt.getLong(_columnIndexOfDeliveryCount).toInt()
          }
          val _tmpGross: Long?
          if (_stmt.isNull(_columnIndexOfGross)) {
            _tmpGross = null
          } else {
            _tmpGross = _stmt.getLong(_columnIndexOfGross)
          }
          val _tmpFee: Long?
          if (_stmt.isNull(_columnIndexOfFee)) {
            _tmpFee = null
          } else {
            _tmpFee = _stmt.getLong(_columnIndexOfFee)
          }
          val _tmpNet: Long?
          if (_stmt.isNull(_columnIndexOfNet)) {
            _tmpNet = null
          } else {
            _tmpNet = _stmt.getLong(_columnIndexOfNet)
          }
          val _tmpPaymentType: String?
          if (_stmt.isNull(_columnIndexOfPaymentType)) {
            _tmpPaymentType = null
          } else {
            _tmpPaymentType = _stmt.getText(_columnIndexOfPaymentType)
          }
          val _tmpCompanyId: Long?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getLong(_columnIndexOfCompanyId)
          }
          val _tmpCompanyMatched: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfCompanyMatched).toInt()
          _tmpCompanyMatched = _tmp != 0
          val _tmpMultiWindow: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfMultiWindow).toInt()
          _tmpMultiWindow = _tmp_1 != 0
          val _tmpVisibleSupportedWindowCount: Int?
          if (_stmt.isNull(_columnIndexOfVisibleSupportedWindowCount)) {
            _tmpVisibleSupportedWindowCount = null
          } else {
            _tmpVisibleSupportedWindowCount =
                _stmt.getLong(_columnIndexOfVisibleSupportedWindowCount).toInt()
          }
          val _tmpActiveSupportedApps: String?
          if (_stmt.isNull(_columnIndexOfActiveSupportedApps)) {
            _tmpActiveSupportedApps = null
          } else {
            _tmpActiveSupportedApps = _stmt.getText(_columnIndexOfActiveSupportedApps)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpServerTripId: Long?
          if (_stmt.isNull(_columnIndexOfServerTripId)) {
            _tmpServerTripId = null
          } else {
            _tmpServerTripId = _stmt.getLong(_columnIndexOfServerTripId)
          }
          val _tmpFirstSeenAt: Long?
          if (_stmt.isNull(_columnIndexOfFirstSeenAt)) {
            _tmpFirstSeenAt = null
          } else {
            _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          }
          val _tmpSignalReasons: String?
          if (_stmt.isNull(_columnIndexOfSignalReasons)) {
            _tmpSignalReasons = null
          } else {
            _tmpSignalReasons = _stmt.getText(_columnIndexOfSignalReasons)
          }
          val _tmpContextFailureReason: String?
          if (_stmt.isNull(_columnIndexOfContextFailureReason)) {
            _tmpContextFailureReason = null
          } else {
            _tmpContextFailureReason = _stmt.getText(_columnIndexOfContextFailureReason)
          }
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          _item =
              FieldWorkEventLog(_tmpRouteTimeJson,_tmpIconVariant,_tmpCallmanerVariant,_tmpLogiVariant,_tmpCallType,_tmpId,_tmpEventId,_tmpSessionId,_tmpSourceApp,_tmpEventType,_tmpObservedAt,_tmpAnonymizedCallRef,_tmpSourceType,_tmpConfidence,_tmpSignalLevel,_tmpEvaluationMode,_tmpDisplayedAmount,_tmpDisplayedUnit,_tmpAmountBasis,_tmpEstimatedDriveMinutes,_tmpWonPerMinute,_tmpPickupDistanceKm,_tmpDistanceType,_tmpDestinationContextStatus,_tmpCallZoneCount,_tmpDeliveryCount,_tmpGross,_tmpFee,_tmpNet,_tmpPaymentType,_tmpCompanyId,_tmpCompanyMatched,_tmpMultiWindow,_tmpVisibleSupportedWindowCount,_tmpActiveSupportedApps,_tmpCreatedAt,_tmpServerTripId,_tmpFirstSeenAt,_tmpSignalReasons,_tmpContextFailureReason,_tmpCompletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exposes the list of type converter classes Room checks when it wires this DAO into the
   * database.
   */
  public companion object {
    /**
     * The list is empty because every property maps directly to a text, integer or real column and
     * booleans are converted inline, so no converter class is involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
