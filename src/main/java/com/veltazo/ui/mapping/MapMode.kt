/*
 * Four constants naming map modes, with no behavior or data attached.
 */
package com.veltazo.ui.mapping

enum class MapMode {
    DIRECTION, DISTANCE, AREA, USER
}
