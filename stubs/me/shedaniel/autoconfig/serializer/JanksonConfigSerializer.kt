// Stand-in for cloth-config's ConfigSerializer and JanksonConfigSerializer (stubs/): reads and writes
// <config dir>/<name>.json5 through Jankson, each field's @Comment written as its comment.
package me.shedaniel.autoconfig.serializer

import blue.endless.jankson.Jankson
import blue.endless.jankson.JsonObject
import me.shedaniel.autoconfig.ConfigData
import me.shedaniel.autoconfig.annotation.Config
import me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson.Comment
import net.fabricmc.loader.api.FabricLoader

interface ConfigSerializer<T : ConfigData> {
    fun serialize(config: T)

    fun deserialize(): T

    fun interface Factory<T : ConfigData> {
        fun create(definition: Config, configClass: Class<T>): ConfigSerializer<T>
    }
}

class JanksonConfigSerializer<T : ConfigData>(definition: Config, private val configClass: Class<T>) : ConfigSerializer<T> {
    private val jankson = Jankson.builder().build()
    private val file = FabricLoader.getInstance().configDir.resolve("${definition.name}.json5").toFile()

    // A missing file gives the class's defaults.
    override fun deserialize(): T =
        if (file.exists()) jankson.fromJson(jankson.load(file), configClass)
        else configClass.getDeclaredConstructor().newInstance()

    override fun serialize(config: T) {
        val json = jankson.toJson(config) as JsonObject
        for (field in configClass.declaredFields) {
            field.getAnnotation(Comment::class.java)?.let { json.setComment(field.name, it.value) }
        }
        file.parentFile.mkdirs()
        file.writeText(json.toJson(true, true))
    }
}
