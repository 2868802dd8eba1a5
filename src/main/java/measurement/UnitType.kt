package measurement

/**
 * What a measurement is: a length in metres or an area in square metres.
 */
enum class UnitType {
    DISTANCE,
    AREA
}
