/*
 * Names two evaluation levels, FULL and PARTIAL, with no attached data.
 */
package com.synovia.callpointer.signal

enum class EvaluationMode { FULL, PARTIAL }
