/*
 * Outcome of comparing a manual entry: a match result plus the fields that differ and the fields
 * that are missing.
 */
package com.synovia.callpointer.domain.ledger

data class ManualComparison(
  val result: ManualMatch,
  val differences: Set<ManualField>,
  val missing: Set<ManualField>,
)
