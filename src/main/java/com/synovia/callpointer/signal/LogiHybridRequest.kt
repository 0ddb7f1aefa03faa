/*
 * Immutable input describing one Logi trip between two points, with optional live context.
 */
package com.synovia.callpointer.signal

data class LogiHybridRequest(
  val logiVariant: String,
  val packageName: String,
  val origin: LogiHybridPoint,
  val destination: LogiHybridPoint,
  val sourceApp: String = "LOGI",
  val liveContext: LogiLiveContext? = null,
)
