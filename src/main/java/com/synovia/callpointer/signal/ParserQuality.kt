package com.synovia.callpointer.signal

/** The quality status of a parse together with its failure reason and missing fields. */
data class ParserQuality(
    val status: ParserQualityStatus,
    val reason: ParserFailureReason,
    val missing: List<MissingCallField> = emptyList(),
    val required: Int? = null,
    val available: Int? = null,
)
