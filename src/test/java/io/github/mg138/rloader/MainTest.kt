/*
 * Writes a config with a free port and a meta template, plus a file that should not survive, then
 * starts the mod once through net.minecraft.server.start for all tests. It waits until the server
 * has been given a resource pack, and each test then checks one result of that start: the rebuilt
 * rloader folder, the rewritten config, the served zip and its hash, the zip's entry times, and
 * the merging of packs registered through ResourceHelper. Tests share the companion's fields and
 * the files under the game dir.
 */
package io.github.mg138.rloader

import io.github.mg138.rloader.config.PackServerConfig
import io.github.mg138.rloader.network.PackServer
import io.github.mg138.rloader.resource.ResourceHelper
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.attribute.FileTime
import java.security.MessageDigest
import java.util.HexFormat
import java.util.zip.ZipFile
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * Main is one object per JVM, so every test shares one start of the stand-in server: the config
 * file written first, the mod loaded through its fabric.mod.json entrypoint, SERVER_STARTING fired.
 */
class MainTest {
    companion object {
        // Surefire runs in target/test-run, the game dir.
        private val gameDir = Paths.get("").toAbsolutePath()
        /**
         * Binding port 0 lets the OS pick a free port, and the socket is closed at once so the
         * pack server can bind that port.
         */
        private val port = ServerSocket(0).use { it.localPort }
        private val config = gameDir.resolve("config/rloader/server-config.json5")
        private val leftOver = gameDir.resolve("rloader/left-over.txt")
        private val texture = "minecraft/textures/block/stone.png"
        private lateinit var server: MinecraftServer

        @JvmStatic
        @BeforeAll
        fun start() {
            config.parent.createDirectories()
            // The meta value is a format template: %d receives the pack format and %% becomes a
            // single %, giving the pack.mcmeta text the first test expects.
            config.writeText("""{ "ip": "127.0.0.1", "port": $port, "test": true, "meta": "{\"pack_format\": %d, \"edited\": \"100%%\"}" }""")
            leftOver.parent.createDirectories()
            // This file must be gone after the start, which shows that the rloader folder is
            // rebuilt rather than reused.
            leftOver.writeText("from an earlier start")
            server = net.minecraft.server.start()
            // setResourcePack may run later on the server thread, so this waits up to 200 × 50 ms
            // = 10 s, and stops sleeping once a pack is set.
            repeat(200) { if (server.resourcePack == null) Thread.sleep(50) }
        }

        /**
         * Lowercase hex SHA-1, the form compared with the hash passed to setResourcePack.
         */
        private fun sha1(bytes: ByteArray) = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes))

        /**
         * Builds a pack folder: a null meta leaves out pack.mcmeta, and each pair is a path under
         * assets with its text.
         */
        private fun pack(dir: Path, meta: String?, vararg assets: Pair<String, String>) = dir.createDirectories().also {
            meta?.let { dir.resolve("pack.mcmeta").writeText(it) }
            for ((name, text) in assets) dir.resolve("assets/$name").also { it.parent.createDirectories() }.writeText(text)
        }
    }

    @Test
    fun `the start rebuilds the rloader folder with pack mcmeta from the edited meta template`() {
        assertFalse(leftOver.exists())
        assertTrue(Files.isDirectory(gameDir.resolve("rloader/pack/assets")))
        // 7 is the stand-in game's resource pack format.
        assertEquals("""{"pack_format": 7, "edited": "100%"}""", gameDir.resolve("rloader/pack/pack.mcmeta").readText())
    }

    @Test
    fun `the config file keeps the edited values and gains the comments`() {
        val text = config.readText()
        assertTrue(text.contains("// The IP address where the resource server will be listening on."), text)
        assertTrue(text.contains("\"port\": $port"), text)
    }

    @Test
    fun `the pack server sends the zip whose SHA-1 went to setResourcePack`() {
        val (url, hash) = server.resourcePack!!
        assertEquals("http://127.0.0.1:$port", url)
        // Any request path is answered with the same zip.
        val request = HttpRequest.newBuilder(URI("$url/any/path")).build()
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray())
        assertEquals(200, response.statusCode())
        assertEquals("application/zip", response.headers().firstValue("content-type").get())
        assertEquals("attachment; filename=\"pack.zip\"", response.headers().firstValue("content-disposition").get())
        // The served bytes must hash to what players were told, or the client would reject the
        // pack.
        assertEquals(hash, sha1(response.body()))
        assertArrayEquals(Files.readAllBytes(gameDir.resolve("rloader/pack.zip")), response.body())
        // Bound to every interface by default, the server still hands players an address they can reach.
        val wildcard = PackServer(Main.packFile, PackServerConfig()).url
        assertFalse(InetAddress.getByName(URI(wildcard).host).isAnyLocalAddress, wildcard)
    }

    @Test
    fun `the zip holds the pack with every entry at the epoch, the test pack's texture among them`() {
        ZipFile(gameDir.resolve("rloader/pack.zip").toFile()).use { zip ->
            val placeholder = zip.getEntry("assets/$texture")
            assertArrayEquals(javaClass.getResourceAsStream("/test/faithful/assets/$texture")!!.readBytes(), zip.getInputStream(placeholder).readBytes())
            // Epoch times keep the zip's bytes, and so its SHA-1, independent of when files were
            // written.
            for (entry in zip.entries()) assertEquals(FileTime.fromMillis(0), entry.lastModifiedTime, entry.name)
        }
    }

    @Test
    fun `registered packs merge into the shared pack whatever their meta says, and never replace an asset already there`(@TempDir dir: Path) {
        // Read before registering so the check below can tell whether the "b" texture overwrote
        // it.
        val before = Files.readAllBytes(Main.assetsDir.resolve(texture))
        // pack_format 1 differs from the server's 7, yet the pack still merges.
        ResourceHelper.register(pack(dir.resolve("old"), """{"pack": {"pack_format": 1}}""", "old/a.txt" to "a", texture to "b"))
        // A pack with no pack.mcmeta still merges.
        ResourceHelper.register(pack(dir.resolve("bare"), null, "bare/c.txt" to "c"))
        assertEquals("a", Main.assetsDir.resolve("old/a.txt").readText())
        assertEquals("c", Main.assetsDir.resolve("bare/c.txt").readText())
        assertArrayEquals(before, Files.readAllBytes(Main.assetsDir.resolve(texture)))
    }
}
