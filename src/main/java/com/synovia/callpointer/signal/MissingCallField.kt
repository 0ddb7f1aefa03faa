/*
 * Names the call fields that can be reported as missing.
 */
package com.synovia.callpointer.signal

enum class MissingCallField {
    AMOUNT,
    DEPARTURE,
    DESTINATION,
    DRIVE_TIME,
    DISTANCE,
    COMPANY,
    ORDER_ID,
    COMPLETION_EVIDENCE
}
