package com.synovia.callpointer.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class FieldTraceDao_Impl(
  __db: RoomDatabase,
) : FieldTraceDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFieldTraceLog: EntityInsertAdapter<FieldTraceLog>

  init {
    this.__db = __db
    this.__insertAdapterOfFieldTraceLog = object : EntityInsertAdapter<FieldTraceLog>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `FieldTraceLog` (`id`,`ownerId`,`observedAt`,`priority`,`payload`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FieldTraceLog) {
        statement.bindText(1, entity.clientUuid)
        statement.bindLong(2, entity.owner)
        statement.bindLong(3, entity.observedAt)
        statement.bindLong(4, entity.priority.toLong())
        statement.bindText(5, entity.payload)
      }
    }
  }

  public override suspend fun insert(row: FieldTraceLog): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFieldTraceLog.insert(_connection, row)
  }

  public override suspend fun prune(longCutoff: Long, shortCutoff: Long) {
    val _sql: String = "DELETE FROM FieldTraceLog WHERE observedAt < ? OR (priority < 2 AND observedAt < ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, longCutoff)
        _argIndex = 2
        _stmt.bindLong(_argIndex, shortCutoff)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
