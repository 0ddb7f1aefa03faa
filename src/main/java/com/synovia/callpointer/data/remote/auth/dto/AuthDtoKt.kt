/*
 * Maps a server UserDto to the domain AuthUser and returns null for any record with a missing or
 * invalid field.
 */
@file:JvmName("AuthDtoKt")

package com.synovia.callpointer.data.remote.auth.dto

import com.synovia.callpointer.domain.model.AuthUser

fun UserDto.toDomainOrNull(): AuthUser? {
    val normalizedId = id?.takeIf { it > 0L } ?: return null
    val normalizedLoginId = loginId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // The role is trimmed and then matched case-sensitively, so " ADMIN " passes but "admin"
    // returns null.
    val normalizedRole = role?.trim()?.takeIf { it == "DRIVER" || it == "ADMIN" }
        ?: return null

    return AuthUser(
        id = normalizedId,
        loginId = normalizedLoginId,
        role = normalizedRole
    )
}
