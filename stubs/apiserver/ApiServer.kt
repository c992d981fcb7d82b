// Stand-in for the app's API server, which can't be had here: a small working replacement of the
// seven endpoints of ApiV1Interface, on this machine. Start it alone with
// `mvn -q compile exec:java -Dexec.mainClass=apiserver.ApiServerKt [-Dapi.port=N]`.
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Answers with the app's RespBody (ret 1 on success, else a msg). Users are registered per device
 * (F-UDID) and known afterwards by their token (F-TOKEN). Nodes come from [nodesFile]; for each
 * node that is online it listens on port 1025 of the node's server, where the app pings it.
 */
class ApiServer(port: Int = 0, nodesFile: File = File(System.getProperty("api.nodes", "stubs/nodes.json"))) {
    private class User(val uid: Int, val token: String) {
        var isvip = false
        var bonusMb = 0L
    }

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val nodes = JsonParser.parseString(nodesFile.readText()).asJsonArray
    private val users = ConcurrentHashMap<String, User>()
    private val paidTokens = ConcurrentHashMap.newKeySet<String>()
    private val pingSockets = mutableListOf<ServerSocket>()

    /** Every rating received: star and desc. */
    val ratings = CopyOnWriteArrayList<Map<String, String>>()

    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/") { exchange ->
            val body = gson.toJson(answer(exchange)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun start() = apply {
        server.start()
        nodes.map { it.asJsonObject }.filter { it["online"]?.asBoolean == true }
            .map { it["server"].asString }.distinct().forEach { host ->
                val socket = ServerSocket(NODE_PORT, 50, InetAddress.getByName(host))
                pingSockets += socket
                thread(isDaemon = true) { while (!socket.isClosed) runCatching { socket.accept().close() } }
            }
    }

    fun stop() {
        pingSockets.forEach { it.close() }
        server.stop(0)
    }

    /** The store has been paid for this purchase token: checking it makes the user VIP. */
    fun registerPaidToken(token: String) {
        paidTokens += token
    }

    private fun answer(exchange: HttpExchange): Map<String, Any?> {
        val path = exchange.requestURI.path
        if (path == "/api/autoReg") {
            val device = exchange.requestHeaders.getFirst("F-UDID") ?: return fail("no device id")
            return ok(users.getOrPut(device) { User(users.size + 1, UUID.randomUUID().toString()) }.let {
                mapOf("mail" to "", "shadowsocks" to shadowsocks(it), "token" to it.token, "uid" to it.uid, "username" to "user${it.uid}")
            })
        }
        val token = exchange.requestHeaders.getFirst("F-TOKEN")
        val user = users.values.find { it.token == token } ?: return fail("please log in again")
        val form = exchange.requestBody.bufferedReader().readText().split('&').filter { '=' in it }
            .associate { it.substringBefore('=').decode() to it.substringAfter('=').decode() }
        return when (path) {
            "/api/node/v2" -> ok(nodes)
            "/api/traffic" -> ok(mapOf("trafficInfo" to traffic(user)))
            "/api/getSsinfo" -> ok(shadowsocks(user))
            "/api/bonus" -> {
                val bonus = form["bonus"]?.toLongOrNull() ?: return fail("no bonus")
                user.bonusMb += bonus
                ok(mapOf("bonus" to bonus))
            }
            "/api/rating" -> {
                ratings += form
                ok(null)
            }
            "/api/checkPurchaseToken" -> {
                if (form["purchaseToken"] in paidTokens) user.isvip = true
                ok(shadowsocks(user))
            }
            else -> fail("unknown api $path")
        }
    }

    private fun shadowsocks(user: User) = mapOf("server_port" to NODE_PORT, "isvip" to user.isvip)

    /** A free account gets FREE_MB plus its bonuses; no tunnel runs here, so none of it is used. */
    private fun traffic(user: User): Map<String, Any> {
        val total = FREE_MB + user.bonusMb
        return mapOf("total" to "${total}MB", "used" to "0MB", "unused" to "${total}MB", "rawUnusedTraffic" to total * 1024 * 1024)
    }

    private fun ok(data: Any?) = mapOf("ret" to 1, "data" to data, "msg" to "success")

    private fun fail(msg: String) = mapOf("ret" to 0, "msg" to msg)

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")

    companion object {
        const val FREE_MB = 300L
        const val NODE_PORT = 1025
    }
}

fun main() {
    val server = ApiServer(System.getProperty("api.port", "18080").toInt()).start()
    println("API server replacement at ${server.url}")
}
