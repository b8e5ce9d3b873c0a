/*
 * Wraps construction of a Jankson-backed AutoConfig serializer for a given config class and its
 * Config annotation, adding no behavior of its own.
 */
package io.github.mg138.rloader.config

import me.shedaniel.autoconfig.ConfigData
import me.shedaniel.autoconfig.annotation.Config
import me.shedaniel.autoconfig.serializer.JanksonConfigSerializer

object ConfigUtil {
    fun <T : ConfigData> serializer(definition: Config, configClass: Class<T>): JanksonConfigSerializer<T> {
        return JanksonConfigSerializer(definition, configClass)
    }
}
