// Stand-in for Fabric Loader's DedicatedServerModInitializer (stubs/).
package net.fabricmc.api

interface DedicatedServerModInitializer {
    fun onInitializeServer()
}
