/*
 * Follows a single Logi trip through discovery, assignment and completion by reading screen
 * snapshots and button clicks. observe filters a matching, untruncated snapshot to its visible
 * nodes and picks a branch by screen: completed detail, assigned detail, allocation dialog, then
 * error or success alerts for an assigned order. click records a tap on the complete button in
 * pendingAt. observe accepts a success alert only within 15 seconds of that tap, and only while no
 * interrupt, restore or allocation dialog has set interrupted since. discoveryCandidate exposes a
 * DISCOVERY session on the current window as a CallCandidate.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.trip.TripOverlayMode

class LogiLifecycleDetector(
  private val packageName: String = "com.logisoft.Logi4",
) {
  /**
   * The init check rejects packages that LogiVariant maps to UNKNOWN, so construction fails for
   * them.
   */
  private val variant = LogiVariant.fromPackage(packageName).name
  /**
   * Time of the last assigned-detail screen; click ignores taps stamped earlier.
   */
  private var detailAt = 0L
  private var pendingAt: Long? = null
  /**
   * While true, success alerts are ignored until a new click or assigned-detail screen clears it.
   */
  private var interrupted = false
  /**
   * Copied into isTest only when a new order number is first assigned.
   */
  var nextTripIsTest: Boolean = false
  var session: LogiSession? = null
    private set

  /**
   * Collapses whitespace runs and trims, so " A  B" compares equal to "A B".
   */
  private fun normalized(value: String): String {
    return value.trim().replace(Regex("\\s+"), " ")
  }

  init {
    require(variant != "UNKNOWN")
  }
  /**
   * Ignored if a session already exists or the stored one has no order. A pending completion falls
   * back to ASSIGNED because pendingAt is not restored.
   */
  fun restore(value: LogiSession) {
    if (session != null || value.order == null) return
    val mode = if (value.mode == TripOverlayMode.COMPLETION_PENDING) {
      TripOverlayMode.ASSIGNED
    } else {
      value.mode
    }
    session = value.copy(mode = mode)
    pendingAt = null
    interrupted = true
  }

  fun interrupt() {
    interrupted = true
    pendingAt = null
  }

  /**
   * Accepted only for an ASSIGNED session on the same window, at or after the last detail screen.
   */
  fun click(viewId: String, window: Int, at: Long) {
    val current = session
    if (current != null &&
      viewId == "$packageName:id/btnComplete" &&
      current.mode == TripOverlayMode.ASSIGNED &&
      current.window == window &&
      at >= detailAt
    ) {
      pendingAt = at
      interrupted = false
      session = current.copy(mode = TripOverlayMode.COMPLETION_PENDING)
    }
  }

  /**
   * Every path returns the current session; snapshots from another package or truncated ones
   * change nothing.
   */
  fun observe(tree: CallScreenSnapshot): LogiSession? {
    if (tree.packageName != packageName || tree.truncated) return session
    val nodes = tree.nodes.filter { it.visible }
    val timestamp = tree.timestamp
    // Gives "" when the id is missing or appears more than once.
    fun text(id: String): String = nodes.singleOrNull { it.viewId == "$packageName:id/$id" }?.text?.trim().orEmpty()
    fun present(id: String): Boolean = nodes.any { it.viewId == "$packageName:id/$id" && it.enabled }
    // "12,500원" yields 12500; text without the suffix or above 1,000,000,000 yields null.
    fun amount(id: String): Long? = text(id)
      .takeIf { it.matches(Regex("""[0-9,]+원""")) }
      ?.removeSuffix("원")
      ?.replace(",", "")
      ?.toLongOrNull()
      ?.takeIf { it in 0..1_000_000_000 }
    val title = text("txtTitle")
    val number = text("txtTNo").takeIf { it.matches(Regex("""[0-9]{1,20}""")) }
    var previous = session
    // Completes only the same assigned order once its action buttons are gone and the memo button
    // shows. The first completedAt is kept.
    if (title == "상세완료정보") {
      if (number != null && previous != null && number == previous.order && previous.assignedAt != null &&
        !present("btnComplete") && !present("btnCancelAlloc") && present("btnRiderMemo")) {
        session = previous.copy(mode = TripOverlayMode.COMPLETED, completedAt = previous.completedAt ?: timestamp, evidence = "COMPLETED_DETAIL")
      }
      return session
    }
    if (title == "상세배차정보" && number != null && present("btnComplete") && present("btnCancelAlloc") &&
      text("btnComplete").replace(Regex("\\s+"), "") == "완료처리") {
      val departure = text("txtStart")
      val destination = text("txtDest")
      if (departure.isBlank() || destination.isBlank()) return session
      val gross = amount("txtCharge")
      val deposit = amount("txtDepositAmount")
      // A reopened completed order is not reset to ASSIGNED.
      if (previous != null && previous.order == number && previous.mode == TripOverlayMode.COMPLETED) return session
      // A click at 1000 with a snapshot at 9000 (8000 ms) stays pending. A discovery session is
      // adopted only within 30 s, with a matching route and gross, and a non-blank company that
      // begins the branch name.
      val pendingMatch = previous != null && previous.order == number &&
        previous.mode == TripOverlayMode.COMPLETION_PENDING && pendingAt?.let { timestamp - it in 0..15_000 } == true
      // A recent discovery session for the same trip is promoted into the assigned order
      val discovery = if (previous != null && previous.order == null &&
        timestamp - previous.observedAt in 0..30_000 &&
        normalized(previous.departure) == normalized(departure.substringBefore("금액:")) &&
        normalized(previous.destination) == normalized(destination) &&
        previous.gross == gross &&
        text("txtBranchName").startsWith(previous.company) &&
        previous.company.isNotBlank()) previous else null
      // Order 123 gives "LOGI:123" for D1 and "LOGI:<variant>:123" otherwise.
      val key = if (variant == "D1") "LOGI:$number" else "LOGI:$variant:$number"
      // For the same order, assignedAt, promotedFrom and isTest carry over. A new order takes the
      // current timestamp, the discovery key and nextTripIsTest.
      previous = LogiSession(key, number, if (pendingMatch) TripOverlayMode.COMPLETION_PENDING else TripOverlayMode.ASSIGNED,
        departure, destination, gross, deposit, text("txtBranchName"), text("btnOfficeCall"),
        timestamp, if (previous?.order == number) previous.assignedAt else timestamp, null, null, tree.windowId,
        if (previous?.order == number) previous.promotedFrom else discovery?.key, if (previous?.order == number) previous.isTest else nextTripIsTest, variant = variant)
      detailAt = timestamp
      interrupted = false
      session = previous
      return previous
    }
    // Departure is the txtStart text before "금액:", the amount is the digits after it, and the
    // company comes from the "회사:" line of txtDetail.
    if (text("btnOk") == "상세정보보기" && text("btnCancel") == "배차취소" && text("txtCancel").contains("자동취소")) {
      val departure = text("txtStart").substringBefore("금액:").trim()
      val amount = Regex("""금액:\s*([0-9,]+)원""").find(text("txtStart"))?.groupValues?.get(1)?.replace(",", "")?.toLongOrNull()
      val company = Regex("""회사:\s*([^\r\n]+)""").find(text("txtDetail"))?.groupValues?.get(1)?.trim().orEmpty()
      if (departure.isBlank() || text("txtDest").isBlank()) return session
      // Reusing the key while the same offer stays on the same window keeps it stable. Otherwise a
      // temporary key is built from the snapshot fingerprint.
      val currentForAllocation = previous?.takeIf { item ->
          tree.packageName == packageName &&
          item.mode == TripOverlayMode.DISCOVERY &&
          item.window == tree.windowId &&
          item.departure == departure &&
          item.destination == text("txtDest") &&
          item.gross == amount &&
          item.company == company
      }
      val key = currentForAllocation?.key ?: "LOGI:$variant:TEMP:${tree.fingerprint}"
      session = LogiSession(
        key, null, TripOverlayMode.DISCOVERY, departure, text("txtDest"), amount, null, company, "",
        timestamp, null, null, window = tree.windowId, variant = variant,
      )
      pendingAt = null
      interrupted = true
      return session
    }
    // The remaining checks apply only to an assigned or pending order.
    if (previous == null || previous.order == null || previous.mode !in setOf(TripOverlayMode.ASSIGNED, TripOverlayMode.COMPLETION_PENDING)) {
      return session
    }
    // An order-end error cancels the pending completion.
    if (text("txtMsg").startsWith("오더종료 에러")) {
      session = previous.copy(mode = TripOverlayMode.ASSIGNED)
      pendingAt = null
      return session
    }
    if (interrupted) return session
    // The success alert must follow the recorded click by 0–15 s.
    val waitingSince = pendingAt ?: return session
    if (timestamp - waitingSince !in 0..15_000) return session
    if (nodes.any { it.viewId == "android:id/message" && it.text?.trim() == "오더가 완료 되었습니다." }) {
      session = previous.copy(mode = TripOverlayMode.COMPLETED, completedAt = timestamp, evidence = "SUCCESS_ALERT")
      pendingAt = null
    }
    return session
  }

  /**
   * Returns null unless a DISCOVERY session exists on this window; a missing amount marks the
   * candidate PARTIAL.
   */
  fun discoveryCandidate(tree: CallScreenSnapshot): CallCandidate? {
    val current = session?.takeIf {
      tree.packageName == packageName && it.mode == TripOverlayMode.DISCOVERY && it.window == tree.windowId
    } ?: return null
    return CallCandidate(
      SupportedCallApp.LOGI, current.departure, current.destination, current.gross?.toInt(),
      null, null, "", tree.timestamp, CandidateSource.LOGI_ALLOCATION,
      ParseConfidence.HIGH, tree.fingerprint,
      if (current.gross == null) CandidateStatus.PARTIAL else CandidateStatus.SUCCESS,
    )
  }
}
