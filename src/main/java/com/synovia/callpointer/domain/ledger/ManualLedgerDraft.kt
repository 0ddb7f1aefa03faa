/*
 * Wraps edited ledger values with a client request id for a manual entry, where create supplies a
 * random UUID as that id.
 */
package com.synovia.callpointer.domain.ledger

import java.util.UUID

data class ManualLedgerDraft(
  val clientRequestId: String,
  val values: LedgerEditDraft,
  val confirm: Boolean = true,
  val paymentContext: ManualPaymentContext? = null,
  val locationNotice: String? = null,
) {
  /**
   * A UUID string is 36 characters of hex digits and hyphens, so it fits the 8-to-57 character
   * pattern; displayedAmount must also be set.
   */
  fun valid(): Boolean = clientRequestId.matches(Regex("[A-Za-z0-9._:-]{8,57}")) &&
    values.displayedAmount != null && values.valid() &&
    (paymentContext == null || paymentContext.valid())

  companion object {
    fun create(values: LedgerEditDraft, confirm: Boolean = true) =
      ManualLedgerDraft(UUID.randomUUID().toString(), values, confirm)
  }
}
