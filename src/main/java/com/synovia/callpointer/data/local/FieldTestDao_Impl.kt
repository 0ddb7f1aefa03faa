/*
 * Stores and reads two SQLite tables through Room: a log of screen transitions and a per-owner
 * queue of pending field-test rows. Writes go through the two adapters built in init, and every
 * write runs on a writable connection inside a transaction via performSuspending. Reads either
 * return a one-shot result or, for transitions, a Flow that re-queries when its table changes.
 * Pending rows move through a cycle: upsert by clientUuid, read in batches by revision, then
 * remove with ack only if the revision still matches. Both tables are capped by the two prune
 * methods, which combine an age cutoff with a 5000-row limit.
 */
package com.synovia.callpointer.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every query goes through the RoomDatabase passed in, so this class holds no state of its own
 * beyond the two adapters built once at construction.
 */
@Suppress("ktlint")
public class FieldTestDao_Impl(
    private val db: RoomDatabase
) : FieldTestDao {
    /**
     * Prepares and binds the INSERT OR IGNORE for transition rows, so a row that conflicts with
     * one already stored is dropped without an error.
     */
    private val insertAdapterOfScreenTransitionLog: EntityInsertAdapter<ScreenTransitionLog>

    /**
     * Pairs an insert with an update keyed on clientUuid, so writing a pending row either adds it
     * or overwrites the stored row with that key.
     */
    private val upsertAdapterOfFieldTestPending: EntityUpsertAdapter<FieldTestPending>

    /**
     * Both adapters must be assigned here before any DAO method runs, because each write method
     * uses them directly.
     */
    init {
        this.insertAdapterOfScreenTransitionLog = object : EntityInsertAdapter<ScreenTransitionLog>() {
            // The column order here must match the bind indexes below one for one; adding a column
            // means adding both a name and a placeholder, and renumbering the binds.
            protected override fun createQuery(): String = "INSERT OR IGNORE INTO `ScreenTransitionLog` (`transitionUuid`,`sourceApp`,`callType`,`observedAt`,`previousScreenState`,`currentScreenState`,`previousScreenCode`,`currentScreenCode`,`packageName`,`activityClass`,`sourceType`,`confidence`,`anonymizedCallRef`,`sessionRef`,`multiWindow`,`visibleSupportedWindowCount`,`activeSupportedApps`,`windowCount`,`triggerType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Required text and long columns are bound directly, while each nullable field is
            // checked first so that Kotlin null becomes SQL NULL rather than a text value.
            protected override fun bind(statement: SQLiteStatement, entity: ScreenTransitionLog) {
                statement.bindText(1, entity.transitionUuid)
                statement.bindText(2, entity.sourceApp)
                statement.bindText(3, entity.callType)
                statement.bindLong(4, entity.observedAt)
                statement.bindText(5, entity.previousScreenState)
                statement.bindText(6, entity.currentScreenState)
                val _tmpPreviousScreenCode: String? = entity.previousScreenCode
                if (_tmpPreviousScreenCode == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpPreviousScreenCode)
                }
                val _tmpCurrentScreenCode: String? = entity.currentScreenCode
                if (_tmpCurrentScreenCode == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpCurrentScreenCode)
                }
                statement.bindText(9, entity.packageName)
                val _tmpActivityClass: String? = entity.activityClass
                if (_tmpActivityClass == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmpActivityClass)
                }
                val _tmpSourceType: String? = entity.sourceType
                if (_tmpSourceType == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpSourceType)
                }
                val _tmpConfidence: String? = entity.confidence
                if (_tmpConfidence == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpConfidence)
                }
                val _tmpAnonymizedCallRef: String? = entity.anonymizedCallRef
                if (_tmpAnonymizedCallRef == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpAnonymizedCallRef)
                }
                val _tmpSessionRef: String? = entity.sessionRef
                if (_tmpSessionRef == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpSessionRef)
                }
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false;
                // the reader below treats any non-zero value as true.
                val _tmp: Int = if (entity.multiWindow) 1 else 0
                statement.bindLong(15, _tmp.toLong())
                // The Int counts are widened to Long because the statement only binds 64-bit
                // integers.
                statement.bindLong(16, entity.visibleSupportedWindowCount.toLong())
                statement.bindText(17, entity.activeSupportedApps)
                statement.bindLong(18, entity.windowCount.toLong())
                statement.bindText(19, entity.triggerType)
            }
        }
        this.upsertAdapterOfFieldTestPending = EntityUpsertAdapter<FieldTestPending>(object : EntityInsertAdapter<FieldTestPending>() {
            // This is a plain INSERT without OR IGNORE, so that a row whose key already exists
            // fails with a constraint error and Room's upsert then falls back to the update
            // statement below.
            protected override fun createQuery(): String = "INSERT INTO `FieldTestPending` (`clientUuid`,`ownerId`,`kind`,`observedAt`,`revisionAt`,`payload`) VALUES (?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: FieldTestPending) {
                statement.bindText(1, entity.clientUuid)
                statement.bindLong(2, entity.ownerId)
                statement.bindText(3, entity.kind)
                statement.bindLong(4, entity.observedAt)
                statement.bindLong(5, entity.revisionAt)
                statement.bindText(6, entity.payload)
            }
        }, object : EntityDeleteOrUpdateAdapter<FieldTestPending>() {
            // The key appears both in SET and WHERE, so the update rewrites every column of the
            // row that has the same clientUuid and leaves other rows untouched.
            protected override fun createQuery(): String = "UPDATE `FieldTestPending` SET `clientUuid` = ?,`ownerId` = ?,`kind` = ?,`observedAt` = ?,`revisionAt` = ?,`payload` = ? WHERE `clientUuid` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: FieldTestPending) {
                statement.bindText(1, entity.clientUuid)
                statement.bindLong(2, entity.ownerId)
                statement.bindText(3, entity.kind)
                statement.bindLong(4, entity.observedAt)
                statement.bindLong(5, entity.revisionAt)
                statement.bindText(6, entity.payload)
                // The seventh placeholder is the WHERE key; if it were left unbound, the update
                // would match no row and a changed payload would be lost.
                statement.bindText(7, entity.clientUuid)
            }
        })
    }

    /**
     * A single insert that runs as a non-read-only write inside a transaction; a conflicting row
     * is skipped by OR IGNORE and does not throw.
     */
    public override suspend fun transition(row: ScreenTransitionLog): Unit = performSuspending(db, false, true) { _connection ->
        insertAdapterOfScreenTransitionLog.insert(_connection, row)
        return@performSuspending Unit
    }

    /**
     * Upserts one pending row; for example, writing clientUuid "a" twice with revisionAt 10 and
     * then 20 leaves one row with revisionAt 20.
     */
    public override suspend fun pending(row: FieldTestPending): Unit = performSuspending(db, false, true) { _connection ->
        upsertAdapterOfFieldTestPending.upsert(_connection, row)
        return@performSuspending Unit
    }

    /**
     * Emits the newest 100 transitions, newest first, and emits again whenever ScreenTransitionLog
     * is changed through this database.
     */
    public override fun transitions(): Flow<List<ScreenTransitionLog>> {
        val _sql = "SELECT * FROM ScreenTransitionLog ORDER BY observedAt DESC LIMIT 100"
        // The table list is what Room watches for invalidation; a table read by this query but
        // missing from the list would not trigger a re-query.
        return createFlow(db, false, arrayOf("ScreenTransitionLog")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Columns are looked up by name rather than by position, so SELECT * still maps
                // correctly if the table's column order differs, and a missing column throws
                // instead of returning wrong data.
                val _columnIndexOfTransitionUuid = getColumnIndexOrThrow(_stmt, "transitionUuid")
                val _columnIndexOfSourceApp = getColumnIndexOrThrow(_stmt, "sourceApp")
                val _columnIndexOfCallType = getColumnIndexOrThrow(_stmt, "callType")
                val _columnIndexOfObservedAt = getColumnIndexOrThrow(_stmt, "observedAt")
                val _columnIndexOfPreviousScreenState = getColumnIndexOrThrow(_stmt, "previousScreenState")
                val _columnIndexOfCurrentScreenState = getColumnIndexOrThrow(_stmt, "currentScreenState")
                val _columnIndexOfPreviousScreenCode = getColumnIndexOrThrow(_stmt, "previousScreenCode")
                val _columnIndexOfCurrentScreenCode = getColumnIndexOrThrow(_stmt, "currentScreenCode")
                val _columnIndexOfPackageName = getColumnIndexOrThrow(_stmt, "packageName")
                val _columnIndexOfActivityClass = getColumnIndexOrThrow(_stmt, "activityClass")
                val _columnIndexOfSourceType = getColumnIndexOrThrow(_stmt, "sourceType")
                val _columnIndexOfConfidence = getColumnIndexOrThrow(_stmt, "confidence")
                val _columnIndexOfAnonymizedCallRef = getColumnIndexOrThrow(_stmt, "anonymizedCallRef")
                val _columnIndexOfSessionRef = getColumnIndexOrThrow(_stmt, "sessionRef")
                val _columnIndexOfMultiWindow = getColumnIndexOrThrow(_stmt, "multiWindow")
                val _columnIndexOfVisibleSupportedWindowCount = getColumnIndexOrThrow(_stmt, "visibleSupportedWindowCount")
                val _columnIndexOfActiveSupportedApps = getColumnIndexOrThrow(_stmt, "activeSupportedApps")
                val _columnIndexOfWindowCount = getColumnIndexOrThrow(_stmt, "windowCount")
                val _columnIndexOfTriggerType = getColumnIndexOrThrow(_stmt, "triggerType")
                val _result = mutableListOf<ScreenTransitionLog>()
                // Each step() moves to the next row and returns false after the last one, so an
                // empty table yields an empty list rather than null.
                while (_stmt.step()) {
                    val _item: ScreenTransitionLog
                    val _tmpTransitionUuid: String
                    _tmpTransitionUuid = _stmt.getText(_columnIndexOfTransitionUuid)
                    val _tmpSourceApp: String
                    _tmpSourceApp = _stmt.getText(_columnIndexOfSourceApp)
                    val _tmpCallType: String
                    _tmpCallType = _stmt.getText(_columnIndexOfCallType)
                    val _tmpObservedAt: Long
                    _tmpObservedAt = _stmt.getLong(_columnIndexOfObservedAt)
                    val _tmpPreviousScreenState: String
                    _tmpPreviousScreenState = _stmt.getText(_columnIndexOfPreviousScreenState)
                    val _tmpCurrentScreenState: String
                    _tmpCurrentScreenState = _stmt.getText(_columnIndexOfCurrentScreenState)
                    // Nullable columns are checked with isNull first, because reading a NULL as
                    // text would not give a Kotlin null.
                    val _tmpPreviousScreenCode: String?
                    if (_stmt.isNull(_columnIndexOfPreviousScreenCode)) {
                        _tmpPreviousScreenCode = null
                    } else {
                        _tmpPreviousScreenCode = _stmt.getText(_columnIndexOfPreviousScreenCode)
                    }
                    val _tmpCurrentScreenCode: String?
                    if (_stmt.isNull(_columnIndexOfCurrentScreenCode)) {
                        _tmpCurrentScreenCode = null
                    } else {
                        _tmpCurrentScreenCode = _stmt.getText(_columnIndexOfCurrentScreenCode)
                    }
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
                    val _tmpAnonymizedCallRef: String?
                    if (_stmt.isNull(_columnIndexOfAnonymizedCallRef)) {
                        _tmpAnonymizedCallRef = null
                    } else {
                        _tmpAnonymizedCallRef = _stmt.getText(_columnIndexOfAnonymizedCallRef)
                    }
                    val _tmpSessionRef: String?
                    if (_stmt.isNull(_columnIndexOfSessionRef)) {
                        _tmpSessionRef = null
                    } else {
                        _tmpSessionRef = _stmt.getText(_columnIndexOfSessionRef)
                    }
                    val _tmpMultiWindow: Boolean
                    val _tmp: Int
                    // The stored 1 or 0 is read back as a Long and narrowed; any value other than
                    // 0, not just 1, becomes true.
                    _tmp = _stmt.getLong(_columnIndexOfMultiWindow).toInt()
                    _tmpMultiWindow = _tmp != 0
                    val _tmpVisibleSupportedWindowCount: Int
                    _tmpVisibleSupportedWindowCount = _stmt.getLong(_columnIndexOfVisibleSupportedWindowCount).toInt()
                    val _tmpActiveSupportedApps: String
                    _tmpActiveSupportedApps = _stmt.getText(_columnIndexOfActiveSupportedApps)
                    val _tmpWindowCount: Int
                    _tmpWindowCount = _stmt.getLong(_columnIndexOfWindowCount).toInt()
                    val _tmpTriggerType: String
                    _tmpTriggerType = _stmt.getText(_columnIndexOfTriggerType)
                    // Arguments are passed by position, so their order must follow the
                    // ScreenTransitionLog constructor exactly.
                    _item = ScreenTransitionLog(_tmpTransitionUuid,_tmpSourceApp,_tmpCallType,_tmpObservedAt,_tmpPreviousScreenState,_tmpCurrentScreenState,_tmpPreviousScreenCode,_tmpCurrentScreenCode,_tmpPackageName,_tmpActivityClass,_tmpSourceType,_tmpConfidence,_tmpAnonymizedCallRef,_tmpSessionRef,_tmpMultiWindow,_tmpVisibleSupportedWindowCount,_tmpActiveSupportedApps,_tmpWindowCount,_tmpTriggerType)
                    _result.add(_item)
                }
                _result
            } finally {
                // The statement is closed in finally so it is released even when a column lookup
                // or a row read throws.
                _stmt.close()
            }
        }
    }

    /**
     * Counts the pending rows of one owner on a read-only connection without a transaction.
     */
    public override suspend fun pendingCount(owner: Long): Int {
        val _sql = "SELECT COUNT(*) FROM FieldTestPending WHERE ownerId=?"
        return performSuspending(db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, owner)
                val _result: Int
                // COUNT(*) always yields one row, even when the count is zero; the 0 branch only
                // applies if no row comes back at all.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns up to 75 pending rows of one owner, lowest revisionAt first, so the rows revised
     * longest ago are sent before newer ones.
     */
    public override suspend fun batch(owner: Long): List<FieldTestPending> {
        val _sql = "SELECT * FROM FieldTestPending WHERE ownerId=? ORDER BY revisionAt LIMIT 75"
        return performSuspending(db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, owner)
                val _columnIndexOfClientUuid = getColumnIndexOrThrow(_stmt, "clientUuid")
                val _columnIndexOfOwnerId = getColumnIndexOrThrow(_stmt, "ownerId")
                val _columnIndexOfKind = getColumnIndexOrThrow(_stmt, "kind")
                val _columnIndexOfObservedAt = getColumnIndexOrThrow(_stmt, "observedAt")
                val _columnIndexOfRevisionAt = getColumnIndexOrThrow(_stmt, "revisionAt")
                val _columnIndexOfPayload = getColumnIndexOrThrow(_stmt, "payload")
                val _result = mutableListOf<FieldTestPending>()
                // Every column read here is non-null, so a NULL in any of them would not map to a
                // nullable field and has no branch of its own.
                while (_stmt.step()) {
                    val _item: FieldTestPending
                    val _tmpClientUuid: String
                    _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid)
                    val _tmpOwnerId: Long
                    _tmpOwnerId = _stmt.getLong(_columnIndexOfOwnerId)
                    val _tmpKind: String
                    _tmpKind = _stmt.getText(_columnIndexOfKind)
                    val _tmpObservedAt: Long
                    _tmpObservedAt = _stmt.getLong(_columnIndexOfObservedAt)
                    val _tmpRevisionAt: Long
                    _tmpRevisionAt = _stmt.getLong(_columnIndexOfRevisionAt)
                    val _tmpPayload: String
                    _tmpPayload = _stmt.getText(_columnIndexOfPayload)
                    _item = FieldTestPending(_tmpClientUuid,_tmpOwnerId,_tmpKind,_tmpObservedAt,_tmpRevisionAt,_tmpPayload)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes a pending row only when both the key and the revision match. For example, if batch
     * read "a" at revision 20 and it was then upserted to revision 30, ack("a", 20) deletes
     * nothing and the newer row stays queued.
     */
    public override suspend fun ack(id: String, revision: Long) {
        val _sql = "DELETE FROM FieldTestPending WHERE clientUuid=? AND revisionAt=?"
        return performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindText(_argIndex, id)
                _argIndex = 2
                _stmt.bindLong(_argIndex, revision)
                // A DELETE returns no rows, so step() is called only to run it; when no row
                // matches, nothing is deleted and no error is raised.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every pending row of every owner at once, unlike ack, which removes one key at a
     * given revision.
     */
    public override suspend fun clearPending() {
        val _sql = "DELETE FROM FieldTestPending"
        return performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the transition log; collectors of transitions() receive a new, empty list because
     * this table is watched.
     */
    public override suspend fun clearTransitions() {
        val _sql = "DELETE FROM ScreenTransitionLog"
        return performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes pending rows observed before cutoff, and also any row outside the 5000 kept by rank.
     * Rows whose kind is not 'trace' rank at 2. A trace row ranks at the priority found in
     * FieldTraceLog for its clientUuid, or 0 if there is none. Ties go to the higher revisionAt.
     */
    public override suspend fun prunePending(cutoff: Long) {
        // Ranking example: a trace row with no FieldTraceLog entry (rank 0) is dropped before any
        // non-trace row (rank 2), while a trace row with priority 3 outranks them all; a row kept
        // by rank is still deleted if its observedAt is below cutoff.
        val _sql = "DELETE FROM FieldTestPending WHERE observedAt<? OR clientUuid NOT IN (SELECT clientUuid FROM FieldTestPending ORDER BY CASE WHEN kind!='trace' THEN 2 ELSE COALESCE((SELECT priority FROM FieldTraceLog WHERE id=clientUuid),0) END DESC, revisionAt DESC LIMIT 5000)"
        return performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                // The cutoff is compared with observedAt using strict less-than, so a row observed
                // exactly at cutoff survives the age test.
                _stmt.bindLong(_argIndex, cutoff)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes transitions observed before cutoff, plus all but the 5000 most recent by observedAt,
     * so the log never grows past 5000 rows after a prune.
     */
    public override suspend fun pruneTransitions(cutoff: Long) {
        val _sql = "DELETE FROM ScreenTransitionLog WHERE observedAt<? OR transitionUuid NOT IN (SELECT transitionUuid FROM ScreenTransitionLog ORDER BY observedAt DESC LIMIT 5000)"
        return performSuspending(db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                _stmt.bindLong(_argIndex, cutoff)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * No type converters are needed, since every field is stored as text or an integer directly.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
