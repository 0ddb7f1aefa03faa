/*
 * Room access to the places table, where reads see only rows with isActive = 1 and writes swap the
 * whole table in one transaction.
 */
package com.synovia.callpointer.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaceDao {
    @Query("SELECT * FROM places WHERE isActive = 1")
    fun observeActivePlaces(): Flow<List<PlaceEntity>>

    @Query("SELECT COUNT(*) FROM places WHERE isActive = 1")
    fun observeActivePlaceCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM places WHERE isActive = 1")
    suspend fun activePlaceCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(places: List<PlaceEntity>)

    @Query("DELETE FROM places")
    suspend fun deleteAll()

    /**
     * Delete and insert commit together, so observers never see the table half replaced, and a
     * failed insert rolls back the delete.
     */
    @Transaction
    suspend fun replaceAll(places: List<PlaceEntity>) {
        // This must run first: REPLACE only overwrites rows with matching keys, so old places
        // missing from the new list would survive. An empty list leaves the table empty.
        deleteAll()
        insertAll(places)
    }
}
