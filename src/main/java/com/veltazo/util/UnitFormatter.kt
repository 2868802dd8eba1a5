/*
 * Formats a distance in meters or an area in square meters as a display string plus a unit,
 * converting to feet-based units when not metric. Values that reach the larger unit's threshold
 * are divided down and shown with up to two fraction digits in the default locale. Smaller values
 * are truncated to whole base units.
 */
package com.veltazo.util

import formatting.FormattedDistance
import measurement.MeasurementType
import measurement.UnitType

import java.text.NumberFormat

object UnitFormatter {
    private fun metersToFeet(meters: Double) = 3.281 * meters

    private fun squareMetersToSquareFeet(squareMeters: Double) = 10.764 * squareMeters

    fun formatMeasurement(
        measurement: Double,
        isMetric: Boolean,
        type: UnitType
    ): FormattedDistance {
        val minToConvert: Double
        val endMeasurement: String
        val mealurementType: MeasurementType

        val newValue = when (type) {
            UnitType.DISTANCE -> if (isMetric) measurement else metersToFeet(measurement)
            UnitType.AREA -> if (isMetric) measurement else squareMetersToSquareFeet(measurement)
        }

        minToConvert = when (type) {
            UnitType.DISTANCE -> if (isMetric) 1000.0 else 5280.0
            // Each threshold is one larger unit expressed in the base unit; the square-mile value
            // is approximate.
            UnitType.AREA -> if (isMetric) 1_000_000.0 else 27_880_000.0
        }

        // E.g. 1500 m metric gives 1.5 km; 300 m imperial becomes 984.3 ft, stays below 5280 and
        // shows as 984 ft.
        if (newValue >= minToConvert) {
            val df = NumberFormat.getInstance()

            df.maximumFractionDigits = 2

            val minValue = newValue / minToConvert
            endMeasurement = df.format(minValue)

            mealurementType = when (type) {
                UnitType.DISTANCE -> if (isMetric) MeasurementType.KILOMETER else MeasurementType.MILE
                UnitType.AREA -> if (isMetric) MeasurementType.SQUARE_KILOMETER else MeasurementType.SQUARE_MILE
            }
        } else {
            // toInt truncates toward zero, so 999.9 m shows as 999.
            endMeasurement = newValue.toInt().toString()
            mealurementType = when (type) {
                UnitType.DISTANCE -> if (isMetric) MeasurementType.METER else MeasurementType.FOOT
                UnitType.AREA -> if (isMetric) MeasurementType.SQUARE_METER else MeasurementType.SQUARE_FOOT
            }
        }
        return FormattedDistance(endMeasurement, mealurementType)
    }
}
