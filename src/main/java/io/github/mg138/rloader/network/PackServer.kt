/*
 * Serves a single pack file over HTTP with Vert.x so that players can download it from url. The
 * config's ip and port decide where the server binds. The advertised host is worked out
 * separately, because a wildcard bind is not a reachable address. start binds synchronously and
 * reports success as a Boolean, closing the server if binding fails.
 */
package io.github.mg138.rloader.network

import io.github.mg138.rloader.Main
import io.github.mg138.rloader.config.PackServerConfig
import io.vertx.core.Vertx
import io.vertx.core.http.HttpHeaders
import io.vertx.core.http.HttpServer
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

class PackServer(private val pack: File, config: PackServerConfig) {
    private val ip = config.ip

    private val port = config.port

    /**
     * Each PackServer creates its own Vertx instance.
     */
    private val server = Vertx.vertx().createHttpServer()

    /**
     * Players can't connect to a wildcard bind address, so the URL then names this machine's first
     * outward IPv4 address.
     */
    private val host = if (ip != "0.0.0.0" && ip != "::") ip else NetworkInterface.getNetworkInterfaces().asSequence()
        .flatMap { it.inetAddresses.asSequence() }
        .firstOrNull { it is Inet4Address && !it.isLoopbackAddress && !it.isLinkLocalAddress }?.hostAddress
        ?: InetAddress.getLocalHost().hostAddress
    val url = "http://$host:$port"

    private val path = pack.absolutePath
    private val name = pack.name

    fun start(): Boolean {
        try {
            // Every request gets the same file whatever its path or method, sent as a zip
            // attachment named after the file.
            server.requestHandler { request ->
                request.response()
                    .putHeader(HttpHeaders.CONTENT_TYPE, "application/zip")
                    .putHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"$name\"")
                    .putHeader(HttpHeaders.TRANSFER_ENCODING, "chunked")
                    .sendFile(path)
            }.listen(port, ip).toCompletionStage().toCompletableFuture().get()
            Main.logger.info("Pack server started on $url")
            return true
        } catch (e: Exception) {
            // Closing releases the server after a failed start, and the method then returns false.
            stop()
            e.printStackTrace()
        }
        return false
    }

    private fun stop() = server.close()
}
