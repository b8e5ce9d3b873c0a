// Stand-in for Fabric API's ServerLifecycleEvents (stubs/): SERVER_STARTING and its listeners.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.minecraft.server.MinecraftServer

object ServerLifecycleEvents {
    @JvmField
    val SERVER_STARTING = Event()

    class Event {
        private val listeners = mutableListOf<ServerStarting>()

        fun register(listener: ServerStarting) {
            listeners += listener
        }

        fun invoker() = ServerStarting { server -> listeners.forEach { it.onServerStarting(server) } }
    }

    fun interface ServerStarting {
        fun onServerStarting(server: MinecraftServer)
    }
}
