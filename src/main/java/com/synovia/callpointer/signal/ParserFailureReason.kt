/*
 * Lists the failure causes a parse can report, including NONE and OTHER; ParserQuality carries one
 * of them as its reason.
 */
package com.synovia.callpointer.signal

enum class ParserFailureReason {
    NONE,
    UNKNOWN_SCREEN,
    MISSING_AMOUNT,
    MISSING_DEPARTURE,
    MISSING_DESTINATION,
    MISSING_DRIVE_TIME,
    AMBIGUOUS_AMOUNT,
    AMBIGUOUS_ROUTE,
    DUPLICATE_FIELD,
    TRUNCATED_SNAPSHOT,
    UNSUPPORTED_LAYOUT,
    UNSUPPORTED_CONTAINER,
    VARIANT_UNKNOWN,
    WINDOW_MISMATCH,
    STALE,
    OTHER,
}
