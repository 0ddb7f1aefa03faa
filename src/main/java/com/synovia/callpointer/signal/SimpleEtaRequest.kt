/*
 * Inputs for a simple ETA lookup between two places; sourceApp and the cache contract version have
 * defaults.
 */
package com.synovia.callpointer.signal

data class SimpleEtaRequest(
    val origin: String,
    val destination: String,
    val logiVariant: String,
    val packageName: String,
    val sourceApp: String = "LOGI",
    val cacheContractVersion: Int = 1,
)
