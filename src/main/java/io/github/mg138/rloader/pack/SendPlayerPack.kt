/*
 * Builds one server resource pack from many resource folders. Each registered folder's assets are
 * copied into a shared assets directory, with a warning if its pack format differs from the
 * expected one. When the Minecraft server starts, the pack directory is zipped into the pack file
 * and hashed with SHA-1. The server's URL and that hash are then set as the server resource pack.
 */
package io.github.mg138.rloader.pack

import com.google.common.hash.Hashing
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.github.mg138.rloader.Main
import io.github.mg138.rloader.network.PackServer
import io.github.mg138.rloader.resource.Resource
import io.github.mg138.rloader.zip.ZipUtil
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents

class SendPlayerPack {
    private val gson = Gson()
    private val sha1 = Hashing.sha1()

    private val assetsDir = Main.assetsDir
    private val packFormat = Main.packFormat

    private val packDir = Main.packDir
    private val packFile = Main.packFile

    /**
     * Given packFile; its url is what players are sent as the resource pack location.
     */
    private val server = PackServer(packFile, Main.packServerConfig)

    init {
        server.start()

        // The listener is registered on construction, so this object must exist before the server
        // starts, or packing never runs.
        ServerLifecycleEvents.SERVER_STARTING.register { mcServer ->
            GlobalScope.launch {
                // Runs the zipping and hashing on the Minecraft server's own executor instead of
                // the GlobalScope pool.
                withContext(mcServer.asCoroutineDispatcher()) {
                    Main.logger.info("Packing resource pack...")

                    ZipUtil.zipAll(packDir.toFile(), packFile)

                    Main.logger.info("Packed resource pack.")

                    // The hash is taken only after zipping, so it matches the file that players
                    // download.
                    val packHash = hash()

                    Main.logger.info("Hash: $packHash")

                    mcServer.setResourcePack(server.url, packHash)

                    Main.logger.info("Set server resource pack")
                }
            }
        }
    }

    fun register(resource: Resource) {
        val location = resource.location

        val meta = location.resolve("pack.mcmeta")

        // Resources without pack.mcmeta skip the check, and a mismatch only logs a warning; the
        // assets are still copied.
        if (meta.exists()) {
            val resourcePackFormat =
                gson.fromJson(meta.readText(), JsonObject::class.java)["pack"].asJsonObject["pack_format"].asInt

            if (resourcePackFormat != packFormat) {
                Main.logger.warn("Pack format mismatch! (Expected: $packFormat, got: $resourcePackFormat. From: ${resource.name})")
            }
        }

        val source = location.resolve("assets").toFile()
        val target = assetsDir.toFile()

        // Existing files are not overwritten; files that fail to copy are skipped
        source.copyRecursively(target) { _, _ ->
            OnErrorAction.SKIP
        }
    }

    /**
     * Reads the whole zip into memory and returns the SHA-1 as 40 lowercase hex characters.
     */
    private fun hash() = sha1.hashBytes(packFile.readBytes()).toString()
}
