/*
 * Stores CallIdentityLink rows. createQuery gives an INSERT OR IGNORE for seven columns, and bind
 * fills the placeholders in that column order. A row that conflicts with an existing key or unique
 * value is skipped, not replaced.
 */
package com.synovia.callpointer.data.local

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class CallIdentityLinkInsertAdapter() : EntityInsertAdapter<CallIdentityLink>() {
  protected override fun createQuery(): String =
      "INSERT OR IGNORE INTO `CallIdentityLink` (`id`,`sourceApp`,`preAssignCallRef`,`assignedCallRef`,`linkedAt`,`linkEvidence`,`confidence`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CallIdentityLink) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.sourceApp)
    statement.bindText(3, entity.preAssignCallRef)
    statement.bindText(4, entity.assignedCallRef)
    statement.bindLong(5, entity.linkedAt)
    statement.bindText(6, entity.linkEvidence)
    statement.bindText(7, entity.confidence)
  }
}
