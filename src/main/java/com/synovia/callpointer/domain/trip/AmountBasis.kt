/*
 * Tells how an amount is counted: gross, net points, or unknown.
 */
package com.synovia.callpointer.domain.trip

enum class AmountBasis {
    GROSS,
    NET_POINTS,
    UNKNOWN,
}
