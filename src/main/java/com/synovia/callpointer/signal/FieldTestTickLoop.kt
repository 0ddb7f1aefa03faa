/*
 * Calls FieldTrace.tick about once a second until the scope is cancelled, and swallows any
 * exception a tick throws.
 */
package com.synovia.callpointer.signal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.runFieldTestTickLoop() { while (isActive) { delay(1_000); runCatching { FieldTrace.tick() } } }
