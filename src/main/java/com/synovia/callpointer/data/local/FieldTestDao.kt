/*
 * Keeps a pending queue per owner and a screen-transition log. batch gives at most ten of an
 * owner's rows, oldest updatedAt first. ack deletes a row only while its revision still equals the
 * one given. Because pending replaces rows by key, a row rewritten with a new revision after it
 * was read survives the ack. The prune queries drop rows older than a cutoff time.
 */
package com.synovia.callpointer.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FieldTestDao {
    @Query("""
        SELECT * FROM FieldTestPending
        WHERE owner = :owner
        ORDER BY updatedAt ASC
        LIMIT 10
    """)
    suspend fun batch(owner: Long): List<FieldTestPending>

    @Query("SELECT COUNT(*) FROM FieldTestPending WHERE owner = :owner")
    suspend fun pendingCount(owner: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun pending(row: FieldTestPending)

    /**
     * ack("a", 3) deletes nothing once row a has been replaced with revision 4.
     */
    @Query("DELETE FROM FieldTestPending WHERE id = :id AND revision = :revision")
    suspend fun ack(id: String, revision: Long)

    @Query("DELETE FROM FieldTestPending")
    suspend fun clearPending()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun transition(row: ScreenTransitionLog)

    /**
     * Gives the newest 25 rows and emits again when the table changes.
     */
    @Query("SELECT * FROM ScreenTransitionLog ORDER BY observedAt DESC LIMIT 25")
    fun transitions(): Flow<List<ScreenTransitionLog>>

    @Query("DELETE FROM ScreenTransitionLog")
    suspend fun clearTransitions()

    @Query("DELETE FROM FieldTestPending WHERE updatedAt < :cutoff")
    suspend fun prunePending(cutoff: Long)

    @Query("DELETE FROM ScreenTransitionLog WHERE observedAt < :cutoff")
    suspend fun pruneTransitions(cutoff: Long)
}
