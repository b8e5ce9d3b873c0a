// Stand-in for cloth-config's @Config (stubs/): the config's name, its path under the config dir.
package me.shedaniel.autoconfig.annotation

annotation class Config(val name: String)
