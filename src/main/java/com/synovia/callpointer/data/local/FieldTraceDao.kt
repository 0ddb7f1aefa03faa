package com.synovia.callpointer.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface FieldTraceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(row: FieldTraceLog)

    /**
     * Every trace is kept until longCutoff; ordinary traces (priority below 2) only until
     * shortCutoff.
     */
    @Query("DELETE FROM FieldTraceLog WHERE observedAt < :longCutoff OR (priority < 2 AND observedAt < :shortCutoff)")
    suspend fun prune(longCutoff: Long, shortCutoff: Long)
}
