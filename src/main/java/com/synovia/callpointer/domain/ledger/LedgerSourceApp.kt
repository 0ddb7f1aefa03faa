/*
 * Fixed set of source apps that a ledger entry can be tagged with.
 */
package com.synovia.callpointer.domain.ledger

enum class LedgerSourceApp {
  LOGI,
  CALLMANER,
  ICON,
  TMAP,
  KAKAO,
  OTHER,
}
