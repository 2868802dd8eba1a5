/*
 * Maps a stored integer to a photo version, falling back to OLD.
 */
package com.veltazo.model

enum class PhotoVersion(val version: Int) {
    OLD(0), NEW(1);

    companion object {
        infix fun fromInt(version: Int) = PhotoVersion.values().firstOrNull { it.version == version } ?: OLD
    }
}
