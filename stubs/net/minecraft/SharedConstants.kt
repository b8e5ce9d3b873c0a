// Stand-in for Minecraft's SharedConstants (stubs/): the game version of Minecraft 1.17.x.
package net.minecraft

import com.mojang.bridge.game.PackType

object SharedConstants {
    fun getGameVersion() = GameVersion

    object GameVersion {
        fun getPackVersion(type: PackType) = when (type) {
            PackType.RESOURCE -> 7
        }
    }
}
