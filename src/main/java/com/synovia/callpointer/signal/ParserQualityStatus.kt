/*
 * Outcome levels that ParserQualityPolicy assigns when grading a call screen.
 */
package com.synovia.callpointer.signal

enum class ParserQualityStatus { SUCCESS, PARTIAL, FAILED, UNSUPPORTED }
