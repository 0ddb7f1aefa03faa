/*
 * Writes new LifecycleLog rows through Room's insert adapter. createQuery lists 24 columns, and
 * bind fills each placeholder by position, turning null optional fields into SQL NULL and booleans
 * into 1 or 0. The statement is a plain INSERT with no conflict clause. A row that breaks a key or
 * unique constraint therefore makes the insert fail with an error, where the INSERT OR IGNORE
 * adapters would skip it. LifecycleLogUpdateAdapter binds the same 24 values in the same order.
 */
package com.synovia.callpointer.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class LifecycleLogInsertAdapter() : EntityInsertAdapter<LifecycleLog>() {
  protected override fun createQuery(): String =
      "INSERT INTO `LifecycleLog` (`callType`,`id`,`sessionId`,`sourceApp`,`anonymizedCallRef`,`lifecycleStage`,`observedAt`,`packageName`,`activityClass`,`sourceType`,`confidence`,`amount`,`gross`,`fee`,`net`,`companyId`,`companyFieldPresent`,`officePhoneFieldPresent`,`completionButtonPresent`,`completionEvidenceCode`,`lifecycleResult`,`missingStages`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * The first eight positions, callType through packageName, are non-null and bound without a null
   * branch. Position 2 holds id because callType leads the column list.
   */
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
    // amount, gross, fee and net are nullable Longs, so an unknown value is stored as NULL rather
    // than 0.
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
    // The three presence flags are stored as 1 or 0; companyFieldPresent true and
    // completionButtonPresent false bind 1 at 17 and 0 at 19.
    statement.bindLong(17, if (entity.companyFieldPresent) 1L else 0L)
    statement.bindLong(18, if (entity.officePhoneFieldPresent) 1L else 0L)
    statement.bindLong(19, if (entity.completionButtonPresent) 1L else 0L)
    val _tmpCompletionEvidenceCode: String? = entity.completionEvidenceCode
    if (_tmpCompletionEvidenceCode == null) {
      statement.bindNull(20)
    } else {
      statement.bindText(20, _tmpCompletionEvidenceCode)
    }
    // lifecycleResult and missingStages are required text, bound without a null check.
    statement.bindText(21, entity.lifecycleResult)
    statement.bindText(22, entity.missingStages)
    // Both timestamps are required Longs at the final two positions, 23 and 24.
    statement.bindLong(23, entity.createdAt)
    statement.bindLong(24, entity.updatedAt)
  }
}
