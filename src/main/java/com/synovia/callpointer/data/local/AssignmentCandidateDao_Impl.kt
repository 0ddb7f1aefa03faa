/*
 * Implements the candidate DAO on a RoomDatabase by binding values into fixed SQL statements. The
 * constructor builds an insert adapter and an update adapter; the suspend methods run them through
 * performSuspending on a database connection. Reads bind the owner, turn each result row into an
 * AssignmentCandidateRow, and always close the statement.
 */
package com.synovia.callpointer.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class AssignmentCandidateDao_Impl(
  __db: RoomDatabase,
) : AssignmentCandidateDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAssignmentCandidateRow: EntityInsertAdapter<AssignmentCandidateRow>

  private val __updateAdapterOfAssignmentCandidateRow: EntityDeleteOrUpdateAdapter<AssignmentCandidateRow>

  init {
    this.__db = __db
    // Placeholders 1 to 4 follow the column list id, owner, identityKey, payload, so bind must
    // keep that order.
    this.__insertAdapterOfAssignmentCandidateRow = object : EntityInsertAdapter<AssignmentCandidateRow>() {
      override fun createQuery(): String = "INSERT OR ABORT INTO `AssignmentCandidateRow` (`id`,`owner`,`identityKey`,`payload`) VALUES (?,?,?,?)"

      override fun bind(statement: SQLiteStatement, entity: AssignmentCandidateRow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.owner)
        statement.bindText(3, entity.identityKey)
        statement.bindText(4, entity.payload)
      }
    }
    this.__updateAdapterOfAssignmentCandidateRow = object : EntityDeleteOrUpdateAdapter<AssignmentCandidateRow>() {
      override fun createQuery(): String = "UPDATE OR ABORT `AssignmentCandidateRow` SET `id` = ?,`owner` = ?,`identityKey` = ?,`payload` = ? WHERE `id` = ?"

      override fun bind(statement: SQLiteStatement, entity: AssignmentCandidateRow) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.owner)
        statement.bindText(3, entity.identityKey)
        statement.bindText(4, entity.payload)
        // The fifth placeholder fills the WHERE clause from the same id, so the update targets the
        // stored row with that id and cannot change an id.
        statement.bindText(5, entity.id)
      }
    }
  }

  /**
   * The flags false, true request a writable connection inside a transaction.
   */
  public override suspend fun insert(row: AssignmentCandidateRow): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAssignmentCandidateRow.insert(_connection, row)
  }

  /**
   * An entity whose id matches no stored row changes nothing and raises no error.
   */
  public override suspend fun update(row: AssignmentCandidateRow): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAssignmentCandidateRow.handle(_connection, row)
  }

  public override suspend fun list(owner: String): List<AssignmentCandidateRow> {
    val _sql: String = "SELECT * FROM AssignmentCandidateRow WHERE owner=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, owner)
        // Column positions are looked up by name once, before stepping; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
        val _columnIndexOfIdentityKey: Int = getColumnIndexOrThrow(_stmt, "identityKey")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _result: MutableList<AssignmentCandidateRow> = mutableListOf()
        // step returns false after the last row, so an owner with no rows yields an empty list.
        while (_stmt.step()) {
          val _item: AssignmentCandidateRow
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOwner: String
          _tmpOwner = _stmt.getText(_columnIndexOfOwner)
          val _tmpIdentityKey: String
          _tmpIdentityKey = _stmt.getText(_columnIndexOfIdentityKey)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          _item = AssignmentCandidateRow(_tmpId,_tmpOwner,_tmpIdentityKey,_tmpPayload)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally frees the statement even when a lookup or getText throws.
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed because every column is text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
