/*
 * An IllegalArgumentException subtype that marks save-format errors by type.
 */
package com.synovia.callpointer.signal

internal class LogiSaveFormatException(message: String) : IllegalArgumentException(message)
