// Stand-in for Fabric Loader's FabricLoader and ModContainer (stubs/): the game dir is the working
// directory, and each fabric.mod.json on the classpath is a mod rooted at the folder that holds it.
package net.fabricmc.loader.api

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Optional

class FabricLoader private constructor() {
    val gameDir: Path = Paths.get("").toAbsolutePath()
    val configDir: Path = gameDir.resolve("config")

    val mods = javaClass.classLoader.getResources("fabric.mod.json").toList().map {
        ModContainer(Paths.get(it.toURI()).parent, JsonParser.parseString(it.readText()).asJsonObject)
    }

    fun getModContainer(id: String) = Optional.ofNullable(mods.find { it.metadata["id"].asString == id })

    companion object {
        private val instance = FabricLoader()
        fun getInstance() = instance
    }
}

class ModContainer(private val root: Path, val metadata: JsonObject) {
    fun getPath(file: String): Path = root.resolve(file)
}
