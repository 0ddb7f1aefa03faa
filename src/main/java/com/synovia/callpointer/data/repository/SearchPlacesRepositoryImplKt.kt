/*
 * Defines the log tag used for warnings about dropped search results.
 */
package com.synovia.callpointer.data.repository

internal const val SEARCH_LOG_TAG = "CallPointerSearch"
