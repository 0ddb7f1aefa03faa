/*
 * Stand-in for the app's PHP backend (ApiConfig.BASE_URL, api/**/*.php), which can't be had here.
 * A small HTTP server on 127.0.0.1 that keeps its state in memory and does the work each endpoint's
 * callers in the app expect. Tests and the start command run it and point the app at it through the
 * system property `callpointer.baseUrl`. Each area's endpoints live in their own file beside this one
 * and are registered in `init`.
 */
package com.synovia.callpointer.stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class BackendStub(port: Int = 0) {
    class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: JsonObject,
    ) {
        /** The bearer token of the Authorization header, or null. */
        val bearer: String? get() = headers["authorization"]?.removePrefix("Bearer ")?.trim()?.takeIf { it.isNotEmpty() }
        fun string(name: String): String? = query[name] ?: body.get(name)?.takeIf { !it.isJsonNull }?.asString
    }

    class Response(val status: Int, val body: Any)

    private val routes = HashMap<String, (Request) -> Response>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val gson = Gson()

    val places = PlacesEndpoints(this)
    val auth = AuthEndpoints(this)
    val chat = ChatEndpoints(this) { auth.userOf(it)?.id }
    val community = CommunityEndpoints(this)
    val companies = CompanyEndpoints(this, community)
    val signal = SignalEndpoints(this)
    val ledger = LedgerEndpoints(this)
    val home = HomeEndpoints(this)
    val together = TogetherEndpoints(this) { auth.userOf(it)?.id }

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    init {
        places.register()
        auth.register()
        chat.register()
        community.register()
        companies.register()
        signal.register()
        ledger.register()
        home.register()
        together.register()
        server.createContext("/") { exchange -> serve(exchange) }
        server.executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "backend-stub").apply { isDaemon = true } }
    }

    /** Routes `method path` (path without the leading slash, such as `api/places/list.php`) to a handler. */
    fun route(method: String, path: String, handler: (Request) -> Response) {
        routes["$method $path"] = handler
    }

    fun ok(fields: Map<String, Any?>): Response = Response(200, mapOf("success" to true) + fields)

    fun fail(status: Int, code: String, message: String): Response =
        Response(status, mapOf("success" to false, "error" to code, "code" to code, "message" to message))

    fun start(): BackendStub = apply { server.start() }

    fun stop() = server.stop(0)

    /** Starts the stand-in and points the app's Retrofit client at it. */
    fun startForApp(): BackendStub = start().also { System.setProperty("callpointer.baseUrl", baseUrl) }

    private fun serve(exchange: HttpExchange) {
        val response = try {
            val request = parse(exchange)
            val handler = routes["${request.method} ${request.path}"]
            handler?.invoke(request) ?: fail(404, "NOT_FOUND", "no endpoint ${request.method} ${request.path}")
        } catch (error: Exception) {
            fail(500, "SERVER", error.toString())
        }
        val bytes = (response.body as? JsonElement ?: gson.toJsonTree(response.body)).toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(response.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parse(exchange: HttpExchange): Request {
        val uri = exchange.requestURI
        val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val key = pair.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = text.takeIf { it.isNotBlank() }?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
        val headers = exchange.requestHeaders.entries.associate { (name, values) -> name.lowercase() to values.first() }
        return Request(exchange.requestMethod, uri.path.removePrefix("/"), query, headers, body as? JsonObject ?: JsonObject())
    }

    companion object {
        /** Runs the stand-in on its own: `BackendStub [port]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub(args.firstOrNull()?.toInt() ?: 8080).start()
            println("backend stand-in on ${stub.baseUrl}")
        }
    }
}
