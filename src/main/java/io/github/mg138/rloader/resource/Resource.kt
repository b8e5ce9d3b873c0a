/*
 * Wraps a resource folder path; name is its last path component.
 */
package io.github.mg138.rloader.resource

import java.nio.file.Path
import kotlin.io.path.name

class Resource(val location: Path) {
    val name = location.name
}
