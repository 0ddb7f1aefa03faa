/*
 * Reads and writes the lifecycle stage, call identity link and field work event tables, and trims
 * them by age and count. Rows come in through REPLACE inserts keyed by their unique indexes, and
 * the Flow queries re-emit whenever those tables change. Events first logged under a
 * pre-assignment call reference are moved onto the assigned reference with bindCall and then read
 * back together with boundEvents. cleanup runs the expire and cap deletes for all three tables in
 * one transaction.
 */
package com.synovia.callpointer.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao interface FieldLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun stage(row: LifecycleLog)
    @Query("SELECT * FROM LifecycleLog WHERE sessionId=:session") suspend fun sessionStages(session: String): List<LifecycleLog>
    /**
     * Writes the same result and missing list onto every stage row of the session, not just one.
     */
    @Query("UPDATE LifecycleLog SET lifecycleResult=:result, missingStages=:missing, updatedAt=:now WHERE sessionId=:session") suspend fun finish(session: String, result: String, missing: String, now: Long)
    @Query("SELECT * FROM LifecycleLog ORDER BY observedAt DESC") fun stages(): Flow<List<LifecycleLog>>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun link(row: CallIdentityLink)
    @Query("SELECT * FROM CallIdentityLink") fun links(): Flow<List<CallIdentityLink>>
    /**
     * Room returns the SQLite rowid of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun event(row: FieldWorkEventLog): Long
    /**
     * Rows match by old reference or by session key "app:prior". The reference becomes assigned,
     * but sessionId is filled only when it is null. Example: app A, prior p1, assigned c9. A row
     * with ref p1 and a null session becomes ref c9, session "A:c9". A row with session "A:p1"
     * gets ref c9 but keeps "A:p1".
     */
    @Query("UPDATE FieldWorkEventLog SET anonymizedCallRef=:assigned, sessionId=COALESCE(sessionId,:app || ':' || :assigned) WHERE sourceApp=:app AND (anonymizedCallRef=:prior OR sessionId=:app || ':' || :prior)") suspend fun bindCall(app: String, prior: String, assigned: String)
    /**
     * Matches both references, so events are found whether or not bindCall has run yet. This
     * overloads boundEvents(limit), the table cap.
     */
    @Query("SELECT * FROM FieldWorkEventLog WHERE sourceApp=:app AND (anonymizedCallRef=:assigned OR anonymizedCallRef=:prior OR sessionId=:app || ':' || :assigned)") suspend fun boundEvents(app: String, prior: String, assigned: String): List<FieldWorkEventLog>
    @Query("SELECT * FROM FieldWorkEventLog ORDER BY observedAt DESC") fun events(): Flow<List<FieldWorkEventLog>>
    /**
     * Accepts either the primary key or the eventId, and returns null when neither matches.
     */
    @Query("SELECT * FROM FieldWorkEventLog WHERE id=:id OR eventId=:id LIMIT 1") suspend fun eventById(id: String): FieldWorkEventLog?
    @Query("UPDATE FieldWorkEventLog SET destinationContextStatus=:status, callZoneCount=COALESCE(:calls,callZoneCount), deliveryCount=COALESCE(:deliveries,deliveryCount), contextFailureReason=COALESCE(:reason,contextFailureReason) WHERE eventId=:id")
    suspend fun context(id: String, status: String, calls: Int?, deliveries: Int?, reason: String? = null)
    @Query("DELETE FROM LifecycleLog") suspend fun deleteStages()
    @Query("DELETE FROM CallIdentityLink") suspend fun deleteLinks()
    @Query("DELETE FROM FieldWorkEventLog") suspend fun deleteEvents()
    @Query("DELETE FROM LifecycleLog WHERE sessionId=:session") suspend fun deleteSession(session: String)

    /**
     * Cleanup runs each expire before its cap. The FieldLogRetention windows are Long: 30 days is
     * 2,592,000,000 ms, which overflows Int.
     */
    @Query("DELETE FROM CallIdentityLink WHERE linkedAt<:cutoff") suspend fun expireLinks(cutoff: Long)
    /**
     * Keeps only the newest limit links by linkedAt. A limit of 0 deletes every row, and in SQLite
     * a negative LIMIT means no limit, so then nothing is deleted.
     */
    @Query("DELETE FROM CallIdentityLink WHERE id NOT IN (SELECT id FROM CallIdentityLink ORDER BY linkedAt DESC LIMIT :limit)") suspend fun boundLinks(limit: Int)
    @Query("DELETE FROM LifecycleLog WHERE observedAt<:cutoff") suspend fun expireStages(cutoff: Long)
    @Query("DELETE FROM LifecycleLog WHERE id NOT IN (SELECT id FROM LifecycleLog ORDER BY observedAt DESC LIMIT :limit)") suspend fun boundStages(limit: Int)
    @Query("DELETE FROM FieldWorkEventLog WHERE createdAt<:cutoff") suspend fun expireEvents(cutoff: Long)
    /**
     * Caps the event table by createdAt, the same column expireEvents uses, not observedAt.
     */
    @Query("DELETE FROM FieldWorkEventLog WHERE id NOT IN (SELECT id FROM FieldWorkEventLog ORDER BY createdAt DESC LIMIT :limit)") suspend fun boundEvents(limit: Int)
    // Drops rows past their retention window, then caps each table's row count.
    @androidx.room.Transaction suspend fun cleanup(now: Long) { expireLinks(now - FieldLogRetention.LINK_MS); boundLinks(FieldLogRetention.LINKS); expireStages(now - FieldLogRetention.LIFECYCLE_MS); boundStages(FieldLogRetention.SESSIONS); expireEvents(now - FieldLogRetention.EVENT_MS); boundEvents(FieldLogRetention.EVENTS) }
}
