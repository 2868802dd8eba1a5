/*
 * Holds a formatted measurement text and its unit for the bottom line.
 */
package com.veltazo.ui.mapping

import measurement.MeasurementType

class MeasurementValue(val value: String, val measurementType: MeasurementType)
