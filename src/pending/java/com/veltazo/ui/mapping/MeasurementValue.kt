package com.veltazo.ui.mapping

import preferences.MeasurementType

/**
 * Holds formatted measurement text and its unit for the bottom line.
 */
class MeasurementValue(val value: String, val measurementType: MeasurementType)
