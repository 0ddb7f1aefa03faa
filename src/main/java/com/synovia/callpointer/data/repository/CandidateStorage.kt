/*
 * Declares suspending reads of an owner's assignment candidates and writes of one candidate,
 * flagged by insert.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.domain.ledger.AssignmentCandidate

/** 후보 원장 저장소 계약. */
interface CandidateStorage {
    suspend fun list(owner: String): List<AssignmentCandidate>
    suspend fun put(value: AssignmentCandidate, insert: Boolean)
}
