/*
 * A parse result whose defaults describe a failed parse with no query.
 */
package com.synovia.callpointer.signal

data class ExtractedAddressTokens(
    val normalizedQuery: String? = null,
    val confidence: AddressTokenConfidence = AddressTokenConfidence.FAILED,
    val reason: String = "DONG_PARSE_FAILED"
)
