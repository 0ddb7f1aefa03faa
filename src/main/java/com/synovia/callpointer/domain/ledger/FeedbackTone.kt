/*
 * Lists three feedback tones, each with a Korean label string.
 */
package com.synovia.callpointer.domain.ledger

enum class FeedbackTone(val label: String) {
    GENTLE("부드럽게"),
    REALISTIC("현실적으로"),
    STRICT("빡세게"),
}
