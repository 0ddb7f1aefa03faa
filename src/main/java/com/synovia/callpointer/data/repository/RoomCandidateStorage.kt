/*
 * Stores assignment candidates in Room as whole-object JSON payloads. list decodes every row for
 * an owner. put first passes the production fence and rejects live-test owners, then serializes
 * the candidate and inserts or updates it as the caller's flag says.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.data.local.AssignmentCandidateDao
import com.synovia.callpointer.data.local.AssignmentCandidateRow
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.livetest.LiveTestFence
import com.google.gson.Gson

class RoomCandidateStorage(
    private val dao: AssignmentCandidateDao
) : CandidateStorage {
    private val gson = Gson()

    override suspend fun list(owner: String): List<AssignmentCandidate> {
        // Only the payload column is read back, so the candidate is rebuilt entirely from its
        // JSON.
        return dao.list(owner).map { row ->
            gson.fromJson(row.payload, AssignmentCandidate::class.java)
        }
    }

    override suspend fun put(value: AssignmentCandidate, insert: Boolean) {
        LiveTestFence.requireProduction()
        check(!value.owner.startsWith("LIVE_TEST:")) {
            "시험 후보는 운영 Room에 저장할 수 없습니다"
        }
        val row = AssignmentCandidateRow(
            id = value.id,
            owner = value.owner,
            identityKey = value.identityKey,
            payload = gson.toJson(value)
        )
        if (insert) {
            dao.insert(row)
        } else {
            dao.update(row)
        }
    }
}
