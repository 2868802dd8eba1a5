package measurement

import androidx.annotation.StringRes
import com.veltazo.R

/**
 * The unit a formatted measurement is shown in, with its display name.
 */
enum class MeasurementType(@StringRes val nameResId: Int) {
    METER(R.string.unit_meter),
    FOOT(R.string.unit_foot),
    KILOMETER(R.string.unit_kilometer),
    MILE(R.string.unit_mile),
    SQUARE_FOOT(R.string.unit_square_foot),
    SQUARE_METER(R.string.unit_square_meter),
    SQUARE_KILOMETER(R.string.unit_square_kilometer),
    SQUARE_MILE(R.string.unit_square_mile)
}
