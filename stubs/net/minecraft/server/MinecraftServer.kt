// Stand-in for Minecraft's MinecraftServer (stubs/): an Executor running its tasks on its own
// server thread, keeping the resource pack URL and hash that it is given.
package net.minecraft.server

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class MinecraftServer : Executor {
    private val thread = Executors.newSingleThreadExecutor { Thread(it, "Server thread") }

    @Volatile
    var resourcePack: Pair<String, String>? = null

    override fun execute(command: Runnable) = thread.execute(command)

    fun setResourcePack(url: String, hash: String) {
        resourcePack = url to hash
    }
}
