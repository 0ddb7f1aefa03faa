/*
 * Lifecycle states of a candidate; EXCLUDED ones never count as related.
 */
package com.synovia.callpointer.domain.ledger

enum class CandidateState { NEEDS_COMPLETION, RESULT_UNKNOWN, LINKED, EXCLUDED }
