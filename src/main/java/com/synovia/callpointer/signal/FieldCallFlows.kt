package com.synovia.callpointer.signal

import com.synovia.callpointer.data.local.CallIdentityLink
import com.synovia.callpointer.data.local.FieldWorkEventLog

/** Groups captured work events into one flow per call, following its pre-assign to assigned links. */
object FieldCallFlows {
    data class Flow(val sourceApp: String, val observedAt: Long, val stages: Set<String>)

    val ordered = listOf("CALL_SEEN", "CALL_SELECTED", "CALL_ASSIGNED", "COMPLETION_SUCCESS", "TRIP_SAVED", "LEDGER_CREATED", "LEDGER_CONFIRMED")

    fun group(events: List<FieldWorkEventLog>, links: List<CallIdentityLink>): List<Flow> {
        val assigned = links.associate { "${it.sourceApp}:${it.preAssignCallRef}" to it.assignedCallRef }
        return events.groupBy { event ->
            val ref = event.anonymizedCallRef ?: event.sessionId ?: event.id
            "${event.sourceApp}:${assigned["${event.sourceApp}:$ref"] ?: ref}"
        }.values.map { rows ->
            Flow(rows.first().sourceApp, rows.maxOf { it.observedAt }, rows.mapTo(LinkedHashSet()) { it.eventType })
        }.sortedByDescending { it.observedAt }
    }
}
