/*
 * Builds a fresh working tree for the mod under the game directory when the object is first
 * accessed: the root folder, a pack folder with an assets subfolder, and a pack.mcmeta file.
 * Kotlin runs property initializers and the init block in textual order, so the config and
 * packFormat are ready before the metadata is written. packFile is only a path to a future zip,
 * and nothing creates it here. onInitializeServer can also register a bundled test pack through
 * ResourceHelper.
 */
package io.github.mg138.rloader

import com.mojang.bridge.game.PackType
import io.github.mg138.rloader.config.PackServerConfig
import io.github.mg138.rloader.pack.SendPlayerPack
import io.github.mg138.rloader.resource.ResourceHelper
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.api.DedicatedServerModInitializer
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.SharedConstants
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

object Main : DedicatedServerModInitializer {
    const val modId = "rloader"
    const val packMetaName = "pack.mcmeta"

    val logger: Logger = LogManager.getLogger("rloader")
    private val fabricLoader = FabricLoader.getInstance()
    private val serverDir: Path = fabricLoader.gameDir

    /**
     * This is the resource pack version of the running game, so the metadata always matches the
     * server's own version.
     */
    val packFormat = SharedConstants.getGameVersion().getPackVersion(PackType.RESOURCE)

    /**
     * This has to be declared above the init block, because the block reads packServerConfig.meta
     * and would otherwise see it uninitialized.
     */
    val packServerConfig = PackServerConfig.register()

    private val rloaderDir: Path
    val packDir: Path
    val packFile: File

    val assetsDir: Path
    val packMeta: Path

    val sendPlayerPack: SendPlayerPack

    init {
        // The working directory is wiped and rebuilt on every launch
        serverDir.resolve(modId).let {
            it.toFile().deleteRecursively()
            Files.createDirectories(it)
            rloaderDir = it
        }
        // Each parent folder is created before anything is resolved under it, so the nested
        // createDirectories calls start from a known, empty tree.
        rloaderDir.resolve("pack").let {
            Files.createDirectories(it)
            packDir = it
        }
        packFile = rloaderDir.resolve("pack.zip").toFile()
        packDir.resolve("assets").let {
            Files.createDirectories(it)
            assetsDir = it
        }
        packDir.resolve(packMetaName).let {
            // The configured meta is formatted with packFormat and written fresh, since the wipe
            // above removed any earlier file.
            it.toFile().writeText(packServerConfig.meta.format(packFormat))
            packMeta = it
        }
        // This is constructed only after every path field above has been assigned.
        sendPlayerPack = SendPlayerPack()
    }

    override fun onInitializeServer() {
        if (packServerConfig.test) {
            // The test pack is read from the mod's own container, and get() throws if that
            // container is absent.
            val testPack = fabricLoader.getModContainer(modId).get().getPath("test/faithful")
            ResourceHelper.register(testPack)
            logger.info("Test pack 'Faithful 32x32' Loaded")
        }
    }
}
