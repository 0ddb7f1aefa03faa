/*
 * The four stages a capture can hold frames for, in declared order.
 */
package com.synovia.callpointer.signal

enum class CaptureStage { ASSIGNED, PRE_COMPLETE, COMPLETION_RESULT, POST_COMPLETE }
