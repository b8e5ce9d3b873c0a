// Stand-in for the @Comment that cloth-config ships with Jankson (stubs/): a field's comment in
// the config file.
package me.shedaniel.cloth.clothconfig.shadowed.blue.endless.jankson

@Target(AnnotationTarget.FIELD)
annotation class Comment(val value: String)
