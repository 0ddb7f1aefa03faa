/*
 * Three confidence levels for a parse, ordered from LOW to HIGH.
 */
package com.synovia.callpointer.signal

enum class ParseConfidence { LOW, MEDIUM, HIGH }
