package formatting

import measurement.MeasurementType

/**
 * A measurement as text, with the unit the text is in.
 */
class FormattedDistance(val text: String, val unit: MeasurementType)
