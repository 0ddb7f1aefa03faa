package com.synovia.callpointer.signal

/**
 * Maps each signal level to an ARGB colour and a badge label.
 */
internal object SignalAppearance {
    fun color(level: SignalLevel): Int = when (level) {
        // Hex literals with the top byte set are Long in Kotlin; toInt keeps the alpha as a
        // negative Int.
        SignalLevel.GOOD -> 0xFF176B3A.toInt()
        SignalLevel.NORMAL -> 0xFF765900.toInt()
        SignalLevel.BAD -> 0xFFB3261E.toInt()
        SignalLevel.UNKNOWN -> 0xFF555F71.toInt()
    }

    fun label(level: SignalLevel): String = when (level) {
        SignalLevel.GOOD -> "🟢 GOOD"
        SignalLevel.NORMAL -> "🟡 NORMAL"
        SignalLevel.BAD -> "🔴 BAD"
        SignalLevel.UNKNOWN -> "⚪ UNKNOWN · 정보 부족"
    }
}
