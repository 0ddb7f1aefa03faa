/*
 * Pairs a captured call-screen snapshot with its capture event.
 */
package com.synovia.callpointer.signal

data class CaptureFrame(val tree:CallScreenSnapshot, val event:CaptureEvent)
