/*
 * Builds the body of a trip-completion report from a LogiSession, and builds none when the session
 * lacks a required value. The companion's from checks the required session fields in turn and
 * returns null on the first one that is missing. It then widens the amounts and times to Long and
 * copies the trace references from FieldTrace.session.
 */
package com.synovia.callpointer.data.remote.company

import com.synovia.callpointer.signal.FieldTrace
import com.synovia.callpointer.signal.LogiSession

data class LogiCompletionRequest(
    val sourceCallId: String,
    val departureText: String,
    val destinationText: String,
    val displayedAmount: Long,
    val depositAmount: Long,
    val assignedAt: Long,
    val completedAt: Long,
    val evidence: String,
    val companyName: String,
    val officePhone: String,
    val sourceApp: String = "LOGI",
    val isTest: Boolean = false,
    val traceRef: String? = null,
    val sessionRef: String? = null,
    val completionAttemptRef: String? = null,
    val variant: String = "D1",
) {
    companion object {
        /** Returns null unless the session has every field a completion report needs. */
        fun from(session: LogiSession): LogiCompletionRequest? {
            val sourceCallId = session.order ?: return null
            val gross = session.gross ?: return null
            val fee = session.fee ?: return null
            // The net amount must be present, although only gross and fee are sent.
            session.net ?: return null
            val assignedAt = session.assignedAt ?: return null
            val completedAt = session.completedAt ?: return null
            val evidence = session.evidence ?: return null
            // When this yields null, the three trace references stay null.
            val trace = FieldTrace.session(session)
            // sourceApp is not passed here, so it keeps its "LOGI" default.
            return LogiCompletionRequest(
                sourceCallId = sourceCallId,
                departureText = session.departure,
                destinationText = session.destination,
                displayedAmount = gross.toLong(),
                depositAmount = fee.toLong(),
                assignedAt = assignedAt.toLong(),
                completedAt = completedAt.toLong(),
                evidence = evidence,
                companyName = session.company,
                officePhone = session.phone,
                isTest = session.isTest,
                traceRef = trace?.traceRef,
                sessionRef = trace?.sessionRef,
                completionAttemptRef = trace?.completionAttemptRef,
                variant = session.variant,
            )
        }
    }
}
