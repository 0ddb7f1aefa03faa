/*
 * Part of the backend stand-in (see BackendStub): sign-up, log-in, the session check and log-out.
 * Users and their bearer tokens live in memory; the id and password rules are the app's own
 * (AuthInputValidator), and failures answer with the HTTP status and code AuthRepositoryImpl maps.
 */
package com.synovia.callpointer.stubs.backend

import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

class AuthEndpoints(private val stub: BackendStub) {
    class User(val id: Long, val loginId: String, val password: String, val role: String = "DRIVER")

    private val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, User>()
    private var nextId = 1L
    private val random = SecureRandom()
    private val loginIdRule = Regex("^[a-z0-9._-]{4,30}$")

    /** The user a bearer token belongs to, for other areas' endpoints; null when unknown. */
    fun userOf(request: BackendStub.Request): User? = request.bearer?.let(tokens::get)

    fun register() {
        stub.route("POST", "api/auth/signup.php") { request ->
            val loginId = request.string("loginId").orEmpty().trim().lowercase()
            val password = request.string("password").orEmpty()
            when {
                !loginIdRule.matches(loginId) ->
                    stub.fail(400, "INVALID_LOGIN_ID", "아이디는 4~30자의 영문 소문자, 숫자, ., _, -만 사용할 수 있습니다.")
                password.length !in 8..128 -> stub.fail(400, "INVALID_PASSWORD", "비밀번호는 8자 이상 입력해주세요.")
                password != request.string("passwordConfirm") ->
                    stub.fail(400, "PASSWORD_MISMATCH", "비밀번호가 일치하지 않습니다.")
                else -> synchronized(users) {
                    if (users.containsKey(loginId)) {
                        stub.fail(409, "DUPLICATE_LOGIN_ID", "이미 사용 중인 아이디입니다.")
                    } else {
                        session(User(nextId++, loginId, password).also { users[loginId] = it })
                    }
                }
            }
        }
        stub.route("POST", "api/auth/login.php") { request ->
            val user = users[request.string("loginId").orEmpty().trim().lowercase()]
            if (user == null || user.password != request.string("password")) {
                stub.fail(401, "INVALID_CREDENTIALS", "아이디 또는 비밀번호를 확인해주세요.")
            } else {
                session(user)
            }
        }
        stub.route("GET", "api/auth/me.php") { request ->
            userOf(request)?.let { stub.ok(mapOf("user" to json(it))) } ?: unauthorized()
        }
        stub.route("POST", "api/auth/logout.php") { request ->
            request.bearer?.let(tokens::remove)?.let { stub.ok(emptyMap()) } ?: unauthorized()
        }
    }

    private fun session(user: User): BackendStub.Response {
        val token = ByteArray(32).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        tokens[token] = user
        return stub.ok(mapOf("token" to token, "user" to json(user)))
    }

    private fun json(user: User) = mapOf("id" to user.id, "loginId" to user.loginId, "role" to user.role)

    private fun unauthorized() = stub.fail(401, "UNAUTHORIZED", "로그인이 필요합니다.")
}
