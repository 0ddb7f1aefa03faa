package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.ledger.AssignmentCandidate

/**
 * The stages a candidate passed through (form opened, save invoked, ...), kept in memory per owner
 * under the candidate's read-only ref, so a problem report can name the last stage reached.
 */
object CandidateDiagnosticTrail {
    data class Row(val ref: String, val stage: String, val at: Long)

    private const val MAX_ROWS = 50
    private val rows = HashMap<String, ArrayDeque<Row>>()

    @Synchronized
    fun record(candidate: AssignmentCandidate, stage: String) {
        val trail = rows.getOrPut(candidate.owner) { ArrayDeque() }
        trail.addLast(Row(DispatchReadOnlyDiagnostic.ref(candidate.id), stage, System.currentTimeMillis()))
        while (trail.size > MAX_ROWS) trail.removeFirst()
    }

    /** Oldest first. */
    @Synchronized
    fun read(owner: String): List<Row> = rows[owner]?.toList().orEmpty()
}
