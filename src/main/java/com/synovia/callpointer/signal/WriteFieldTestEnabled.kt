/*
 * Marks the field test enabled in one preferences edit. Owner and install come from the arguments,
 * and since, token binding and version come from the consent.
 */
package com.synovia.callpointer.signal

import androidx.datastore.preferences.core.MutablePreferences

internal fun writeFieldTestEnabled(runtime: FieldTestRuntime, owner: Long, consent: FieldTestConsent, install: String, preferences: MutablePreferences) { preferences[runtime.enabledKey] = true; preferences[runtime.ownerKey] = owner; preferences[runtime.sinceKey] = consent.since; preferences[runtime.installKey] = install; preferences[runtime.bindingKey] = consent.tokenBinding; preferences[runtime.consentVersionKey] = consent.version }
