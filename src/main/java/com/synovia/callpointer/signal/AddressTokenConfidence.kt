/*
 * Declares four enum constants, whose declaration order fixes each ordinal and compareTo ordering.
 */
package com.synovia.callpointer.signal

enum class AddressTokenConfidence {
    EXACT_ADDRESS,
    DONG_EXTRACTED,
    AMBIGUOUS,
    FAILED,
}
