package com.synovia.callpointer.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class PlaceDao_Impl(
  __db: RoomDatabase,
) : PlaceDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPlaceEntity: EntityInsertAdapter<PlaceEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfPlaceEntity = object : EntityInsertAdapter<PlaceEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `places` (`id`,`name`,`type`,`customTypeName`,`address`,`roadAddress`,`latitude`,`longitude`,`memo`,`visitCount`,`popularityScore`,`isPopular`,`isActive`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaceEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.type)
        val _tmpCustomTypeName: String? = entity.customTypeName
        if (_tmpCustomTypeName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpCustomTypeName)
        }
        val _tmpAddress: String? = entity.address
        if (_tmpAddress == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAddress)
        }
        val _tmpRoadAddress: String? = entity.roadAddress
        if (_tmpRoadAddress == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpRoadAddress)
        }
        statement.bindDouble(7, entity.latitude)
        statement.bindDouble(8, entity.longitude)
        val _tmpMemo: String? = entity.memo
        if (_tmpMemo == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpMemo)
        }
        statement.bindLong(10, entity.visitCount.toLong())
        statement.bindDouble(11, entity.popularityScore)
        val _tmp: Int = if (entity.isPopular) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmp_1: Int = if (entity.isActive) 1 else 0
        statement.bindLong(13, _tmp_1.toLong())
        val _tmpCreatedAt: String? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpCreatedAt)
        }
        val _tmpUpdatedAt: String? = entity.updatedAt
        if (_tmpUpdatedAt == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpUpdatedAt)
        }
      }
    }
  }

  public override suspend fun insertAll(places: List<PlaceEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaceEntity.insert(_connection, places)
  }

  public override suspend fun replaceAll(places: List<PlaceEntity>) {
    return performInTransactionSuspending(__db) {
      super@PlaceDao_Impl.replaceAll(places)
    }
  }

  public override fun observeActivePlaces(): Flow<List<PlaceEntity>> {
    val _sql: String = "SELECT * FROM places WHERE isActive = 1"
    return createFlow(__db, false, arrayOf("places")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCustomTypeName: Int = getColumnIndexOrThrow(_stmt, "customTypeName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfRoadAddress: Int = getColumnIndexOrThrow(_stmt, "roadAddress")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfMemo: Int = getColumnIndexOrThrow(_stmt, "memo")
        val _columnIndexOfVisitCount: Int = getColumnIndexOrThrow(_stmt, "visitCount")
        val _columnIndexOfPopularityScore: Int = getColumnIndexOrThrow(_stmt, "popularityScore")
        val _columnIndexOfIsPopular: Int = getColumnIndexOrThrow(_stmt, "isPopular")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<PlaceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PlaceEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpCustomTypeName: String?
          if (_stmt.isNull(_columnIndexOfCustomTypeName)) {
            _tmpCustomTypeName = null
          } else {
            _tmpCustomTypeName = _stmt.getText(_columnIndexOfCustomTypeName)
          }
          val _tmpAddress: String?
          if (_stmt.isNull(_columnIndexOfAddress)) {
            _tmpAddress = null
          } else {
            _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          }
          val _tmpRoadAddress: String?
          if (_stmt.isNull(_columnIndexOfRoadAddress)) {
            _tmpRoadAddress = null
          } else {
            _tmpRoadAddress = _stmt.getText(_columnIndexOfRoadAddress)
          }
          val _tmpLatitude: Double
          _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          val _tmpLongitude: Double
          _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          val _tmpMemo: String?
          if (_stmt.isNull(_columnIndexOfMemo)) {
            _tmpMemo = null
          } else {
            _tmpMemo = _stmt.getText(_columnIndexOfMemo)
          }
          val _tmpVisitCount: Int
          _tmpVisitCount = _stmt.getLong(_columnIndexOfVisitCount).toInt()
          val _tmpPopularityScore: Double
          _tmpPopularityScore = _stmt.getDouble(_columnIndexOfPopularityScore)
          val _tmpIsPopular: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsPopular).toInt()
          _tmpIsPopular = _tmp != 0
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          val _tmpCreatedAt: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          _item = PlaceEntity(_tmpId,_tmpName,_tmpType,_tmpCustomTypeName,_tmpAddress,_tmpRoadAddress,_tmpLatitude,_tmpLongitude,_tmpMemo,_tmpVisitCount,_tmpPopularityScore,_tmpIsPopular,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeActivePlaceCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM places WHERE isActive = 1"
    return createFlow(__db, false, arrayOf("places")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activePlaceCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM places WHERE isActive = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM places"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
