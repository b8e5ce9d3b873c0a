// Stand-in for cloth-config's AutoConfig, ConfigData and ConfigHolder (stubs/): register loads the
// config through its serializer and writes it back.
package me.shedaniel.autoconfig

import me.shedaniel.autoconfig.annotation.Config
import me.shedaniel.autoconfig.serializer.ConfigSerializer

interface ConfigData

class ConfigHolder<T : ConfigData>(val config: T)

object AutoConfig {
    fun <T : ConfigData> register(configClass: Class<T>, factory: ConfigSerializer.Factory<T>): ConfigHolder<T> {
        val serializer = factory.create(configClass.getAnnotation(Config::class.java), configClass)
        return ConfigHolder(serializer.deserialize().also(serializer::serialize))
    }
}
