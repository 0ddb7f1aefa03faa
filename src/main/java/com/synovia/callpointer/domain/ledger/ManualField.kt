/*
 * Lists the fields that a manual ledger entry is compared on, so they can fill ManualComparison
 * sets; each field carries a wire key and a Korean display label.
 */
package com.synovia.callpointer.domain.ledger

enum class ManualField(val wire: String, val label: String) {
  APP("sourceApp", "앱"), VARIANT("variant", "앱 구분"), TIME("completedAt", "완료 시각"),
  TYPE("callType", "콜 유형"), DISPLAYED("displayedAmount", "표시 금액"), GROSS("grossAmount", "매출"),
  FEE("feeAmount", "수수료"), NET("netAmount", "순익"), ORIGIN("departureSummary", "출발지 요약"),
  DESTINATION("destinationSummary", "도착지 요약"), CONFIRM("status", "확정 상태")
}
