// Stand-in for Minecraft's PackType (stubs/): the kind of pack a format number is asked for.
package com.mojang.bridge.game

/**
 * Only RESOURCE here; Minecraft's PackType also has DATA.
 */
enum class PackType { RESOURCE }
