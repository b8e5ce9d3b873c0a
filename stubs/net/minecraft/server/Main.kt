// Stand-in for the dedicated server's start (stubs/), the host's part and no more: runs the
// server entrypoints of each fabric.mod.json on the classpath, creates the server, fires
// SERVER_STARTING and keeps running until it is stopped.
package net.minecraft.server

import net.fabricmc.api.DedicatedServerModInitializer
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.loader.api.FabricLoader

fun start(): MinecraftServer {
    for (mod in FabricLoader.getInstance().mods) {
        mod.metadata.getAsJsonObject("entrypoints")?.getAsJsonArray("server")?.forEach { entry ->
            val declared = if (entry.isJsonObject) entry.asJsonObject else null
            val clazz = Class.forName(declared?.get("value")?.asString ?: entry.asString)
            // The Kotlin adapter hands on an object's INSTANCE; the default one makes a new instance.
            val initializer = if (declared?.get("adapter")?.asString == "kotlin") clazz.getField("INSTANCE").get(null)
            else clazz.getDeclaredConstructor().newInstance()
            (initializer as DedicatedServerModInitializer).onInitializeServer()
        }
    }
    return MinecraftServer().also { ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(it) }
}

fun main() {
    start()
    Thread.currentThread().join()
}
