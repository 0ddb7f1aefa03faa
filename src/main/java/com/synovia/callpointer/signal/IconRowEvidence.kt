/*
 * Builds a SHA-256 hex fingerprint from a row node's and its departure node's descriptions and
 * bounds.
 */
package com.synovia.callpointer.signal

import java.security.MessageDigest

fun iconRowFingerprint(row: CallNodeSummary, departure: CallNodeSummary): String {
  val digest = MessageDigest.getInstance("SHA-256")
  listOf(row.description, departure.description, row.bounds.toString(), departure.bounds.toString())
    .forEach { value ->
      val bytes = value.toByteArray(Charsets.UTF_8)
      // A length prefix on each field keeps text shifted between adjacent fields from producing
      // the same digest.
      digest.update("${bytes.size}:".toByteArray(Charsets.UTF_8))
      digest.update(bytes)
    }
  return digest.digest().joinToString("") { "%02x".format(it) }
}
