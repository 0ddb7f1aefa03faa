/*
 * Suspending Room access for candidate rows: insert, update by primary key, and list by owner.
 */
package com.synovia.callpointer.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AssignmentCandidateDao {
    /**
     * A repeated id or owner/identityKey pair makes the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(row: AssignmentCandidateRow)

    @Update
    suspend fun update(row: AssignmentCandidateRow)

    @Query("SELECT * FROM AssignmentCandidateRow WHERE owner=:owner")
    suspend fun list(owner: String): List<AssignmentCandidateRow>
}
