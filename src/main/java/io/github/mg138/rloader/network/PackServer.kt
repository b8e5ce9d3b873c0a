package io.github.mg138.rloader.network

import io.github.mg138.rloader.Main
import io.github.mg138.rloader.config.PackServerConfig
import io.vertx.core.Vertx
import io.vertx.core.http.HttpHeaders
import io.vertx.core.http.HttpServer
import java.io.File

class PackServer(private val pack: File, config: PackServerConfig) {
    private val ip = config.ip

    private val port = config.port

    /**
     * Each PackServer creates its own Vert.x instance.
     */
    private val server = Vertx.vertx().createHttpServer()
    val url = "http://$ip:$port"

    /**
     * Only the path is kept, and the file is read on each request. A zip rebuilt after start is
     * served in its new form.
     */
    private val path = pack.absolutePath
    private val name = pack.name

    fun start(): Boolean {
        try {
            // Every request gets the same zip, whatever its path or method.
            server.requestHandler { request ->
                request.response()
                    .putHeader(HttpHeaders.CONTENT_TYPE, "application/zip")
                    .putHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"$name\"")
                    .putHeader(HttpHeaders.TRANSFER_ENCODING, "chunked")
                    .sendFile(path)
            }.listen(port, ip)
            Main.logger.info("Pack server started on $url")
            return true
        } catch (e: Exception) {
            // Closes the server so a failed start leaves nothing open. The caller sees false.
            stop()
            e.printStackTrace()
        }
        return false
    }

    private fun stop() = server.close()
}
