/*
 * Registers a resource folder by path: wraps it in Resource and forwards it to the shared
 * SendPlayerPack.
 */
package io.github.mg138.rloader.resource

import io.github.mg138.rloader.Main
import java.nio.file.Path

object ResourceHelper {
    private fun register(resource: Resource) {
        Main.sendPlayerPack.register(resource)
    }

    fun register(resourcePath: Path) = register(Resource(resourcePath))
}
