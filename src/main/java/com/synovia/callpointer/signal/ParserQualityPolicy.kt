/*
 * Grades a parsed call candidate against the screen snapshot it came from and returns a
 * ParserQuality status and reason. Checks run in a fixed order: unsupported container or app,
 * truncated snapshot, absent candidate, window or app mismatch, then missing fields.
 */
package com.synovia.callpointer.signal

object ParserQualityPolicy {
    fun classify(tree: CallScreenSnapshot, candidate: CallCandidate?): ParserQuality {
        if (tree.packageName == "com.logisoft.SmartDual1") return ParserQuality(ParserQualityStatus.UNSUPPORTED, ParserFailureReason.UNSUPPORTED_CONTAINER)
        if (tree.sourceApp == SupportedCallApp.UNKNOWN) return ParserQuality(ParserQualityStatus.UNSUPPORTED, ParserFailureReason.VARIANT_UNKNOWN)
        if (tree.truncated) return ParserQuality(ParserQualityStatus.FAILED, ParserFailureReason.TRUNCATED_SNAPSHOT)
        if (candidate == null) return ParserQuality(ParserQualityStatus.UNSUPPORTED, ParserFailureReason.UNKNOWN_SCREEN)
        // This is a mismatch when a set windowKey differs from the snapshot's package and window
        // pair, or when the source apps differ; a null windowKey alone passes.
        if (candidate.windowKey != null && candidate.windowKey != CallWindowKey(tree.packageName, tree.windowId) ||
            candidate.sourceApp != tree.sourceApp) return ParserQuality(ParserQualityStatus.FAILED, ParserFailureReason.WINDOW_MISMATCH)

        val missing = buildList {
            if ((candidate.priceWon ?: 0) <= 0) add(MissingCallField.AMOUNT)
            if (candidate.departure.isBlank()) add(MissingCallField.DEPARTURE)
            if (candidate.destination.isBlank()) add(MissingCallField.DESTINATION)
            if ((candidate.estimatedMinutes ?: 0) <= 0) add(MissingCallField.DRIVE_TIME)
        }
        // A missing drive time is reported but does not prevent SUCCESS.
        val blocking = missing.filter { it != MissingCallField.DRIVE_TIME }
        // PARTIAL also results when no field is missing but the candidate's own status is not
        // SUCCESS.
        val status = if (blocking.isEmpty() && candidate.status == CandidateStatus.SUCCESS) ParserQualityStatus.SUCCESS else ParserQualityStatus.PARTIAL
        val reason = when {
            status == ParserQualityStatus.SUCCESS -> ParserFailureReason.NONE
            // The reason name comes from the first missing field, so a missing AMOUNT gives
            // MISSING_AMOUNT.
            missing.firstOrNull() != null -> ParserFailureReason.valueOf("MISSING_${missing.first().name}") ?: ParserFailureReason.OTHER
            else -> ParserFailureReason.OTHER
        }
        // This scores out of three blocking fields, so missing only DEPARTURE gives 3 - 1 = 2.
        return ParserQuality(status, reason, missing, 3, 3 - blocking.size)
    }
}
