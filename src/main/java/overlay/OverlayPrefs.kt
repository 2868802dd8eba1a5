/*
 * Exposes overlay settings as Kotlin delegated properties, all backed by the one SharedPreferences
 * passed in. Simple flags, numbers and strings go through the shared boolean, int and string
 * preference delegates. Font size, date mode and date format go through private ReadWriteProperty
 * classes: each stores an Int or String and turns it back into a typed value on every read. The
 * companion holds the allowed option strings, and the index and colour getters work out their
 * results from where the stored string sits in those lists.
 */
package overlay

import android.content.Context
import android.content.SharedPreferences
import app.ui.options.TitledItem
import com.veltazo.R
import com.veltazo.util.booleanPreference
import com.veltazo.util.intPreference
import com.veltazo.util.stringPreference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class OverlayPrefs(prefs: SharedPreferences) {

    /**
     * Equality and hash code use only the size, so a FontSize built elsewhere equals the list
     * entry of the same size. The title appends "pt", so 12 becomes "12pt".
     */
    class FontSize(private val size: Int) : TitledItem {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FontSize) return false
            if (size != other.size) return false
            return true
        }

        override fun hashCode(): Int = size

        override fun toString(): String = "FontSize(size=$size)"
        override val title: String get() = size.toString() + "pt"
        fun getSize(): Int = size

        companion object {
            private val sizes: List<FontSize> = listOf(
                FontSize(10),
                FontSize(11),
                FontSize(12),
                FontSize(13),
                FontSize(14),
                FontSize(15),
                FontSize(16),
                FontSize(17),
                FontSize(18),
                FontSize(19),
                FontSize(20)
            )

            /**
             * Index 2 of the list that starts at 10 is FontSize(12).
             */
            fun getDefaultFontSize(): FontSize = getFontSizes()[2]
            fun getFontSizes(): List<FontSize> = sizes
        }
    }

    /**
     * Each key carries the same prefix, so all overlay settings share one namespace inside the
     * preferences file.
     */
    var isDateEnabled by booleanPreference(prefs, "OverlayManager_DATE_FLAG", true)

    /**
     * The value is stored as the enum constant name and decoded by DateModePref.
     */
    var dateMode: DateMode by createDateModePref(prefs, "OverlayManager_DATE_MODE")

    /**
     * The value is stored as the pattern string and only resolves back when it matches a preset in
     * DateFormatModel.formats().
     */
    var dateFormat: DateFormatModel by createDateFormatPref(prefs, "OverlayManager_DATE_FORMAT")

    var dateSeparator: String by stringPreference(
        prefs,
        "OverlayManager_DATE_SEPARATOR",
        dateSeparatorOptions.first()
    )

    var timeZone: Boolean by booleanPreference(prefs, "OverlayManager_TIME_ZONE")

    var hourFormatFlag: Boolean by booleanPreference(prefs, "OverlayManager_HOUR_FORMAT")

    var isTiltRollEnabled: Boolean by booleanPreference(
        prefs,
        "OverlayManager_TILT_ROLL_FLAG",
        false
    )

    var rollFlag: Boolean by booleanPreference(prefs, "OverlayManager_ROLL_FLAG")
    var crosshairFlag by booleanPreference(prefs, "OverlayManager_CROSSHAIR_FLAG")
    var tiltFlag by booleanPreference(prefs, "OverlayManager_TILT_FLAG")
    var crosshairSize by stringPreference(
        prefs,
        "OverlayManager_CROSSHAIR_SIZE",
        crosshairSizeOptions.first()
    )
    var textRollSize by stringPreference(
        prefs,
        "OverlayManager_TEXT_ROLL_SIZE",
        textRollSizeOptions.first()
    )
    var textColor by stringPreference(prefs, "OverlayManager_TEXT_COLOR", textColorOptions.first())
    /**
     * The value is kept as a raw Int with 0 as the default; no option list constrains it.
     */
    var backgroundGradient by intPreference(prefs, "OverlayManager_BACKGROUND_GRADIENT", 0)

    // Defaults to the value of the "watermark" preference
    var watermark by stringPreference(prefs, "OverlayManager_WATERMARK", prefs.getString("watermark", "").toString())
    /**
     * FontSizePref stores the point size as an Int under this key.
     */
    var fontSize by createFontSizePref(prefs, "OverlayManager_FONT_SIZE")

    /**
     * The title doubles as the date pattern. Because this is a data class, two models with the
     * same pattern are equal.
     */
    data class DateFormatModel(
        override val title: String
    ) : TitledItem {
        companion object {
            private val presetFormats: List<DateFormatModel> = listOf(
                DateFormatModel("dd MMM yyyy"),
                DateFormatModel("MMM dd yyyy"),
                DateFormatModel("dd-MM-yy"),
                DateFormatModel("dd-MM-yyyy"),
                DateFormatModel("MM-dd-yyyy"),
                DateFormatModel("yyyy-MM-dd")
            )

            private val defaultPreset: DateFormatModel = presetFormats.first()

            /**
             * The ISO pattern is kept outside presetFormats, so formats() does not offer it.
             */
            private val isoPreset: DateFormatModel = DateFormatModel("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

            @JvmStatic
            fun isoFormat(): DateFormatModel = isoPreset

            @JvmStatic
            fun defaultFormat(): DateFormatModel = defaultPreset

            fun formats(): List<DateFormatModel> = presetFormats
        }
    }

    /**
     * Declaration order matters: fromIndex maps positions 0 to 2 to these constants, and
     * DateModePref persists the constant name.
     */
    enum class DateMode {
        LocalDateTime,
        LocalDate,
        UTCDate;

        fun getLabel(context: Context): String = resolveLabel(context, this)

        companion object {
            @JvmStatic
            fun fromIndex(index: Int): DateMode {
                return when (index) {
                    0 -> LocalDateTime
                    1 -> LocalDate
                    2 -> UTCDate
                    else -> throw IllegalArgumentException()
                }
            }

            private fun resolveLabel(context: Context, mode: DateMode): String {
                // The when has no else branch, so adding a constant will not compile until it gets
                // a label here.
                return when (mode) {
                    LocalDateTime -> context.getString(R.string.local_date_time)
                    LocalDate -> context.getString(R.string.local_date)
                    UTCDate -> context.getString(R.string.utc_date_time)
                }
            }
        }
    }

    /**
     * indexOf returns -1 when the stored string is not one of the options, for example a value
     * written under this key by other code.
     */
    val dateSeparatorIndex: Int get() = dateSeparatorOptions.indexOf(dateSeparator)
    val textRollSizeIndex: Int get() = textRollSizeOptions.indexOf(textRollSize)
    val crosshairSizeIndex get() = crosshairSizeOptions.indexOf(crosshairSize)
    val textColorIndex get() = textColorOptions.indexOf(textColor)
    /**
     * Index 1 gives green, index 2 gives black, and anything else, including -1, falls back to
     * white.
     */
    val textColorRes: Int
        get() =
            when (textColorIndex) {
                1 -> R.color.app_green
                2 -> R.color.black
                else -> R.color.white
            }

    // Text color and the contrasting color paired with it
    val colorPair get() = when (textColorIndex) {
            // Green text is paired with white, and black text is paired with green.
            1 -> Pair(R.color.app_green, R.color.white)
            2 -> Pair(R.color.black, R.color.app_green)
            else -> Pair(R.color.white, R.color.app_green)
        }

    /**
     * These lists are shared by every instance, and the getters return the same list objects
     * rather than copies.
     */
    companion object {
        private val crosshairSizeOptions = listOf("Small", "Normal", "Big")
        private val textRollSizeOptions = listOf("Small", "Medium", "Large")
        private val textColorOptions = listOf("White", "Green", "Black")
        private val watermarkModeOptions = listOf("View", "Stamp")
        private val dateSeparatorOptions = listOf("-", ".", "/")

        @JvmStatic
        fun getCrosshairSizes(): List<String> = crosshairSizeOptions
        @JvmStatic
        fun getTextRollSizes(): List<String> = textRollSizeOptions
        @JvmStatic
        fun getTextColors(): List<String> = textColorOptions
        @JvmStatic
        fun getWatermarkModes(): List<String> = watermarkModeOptions
        @JvmStatic
        fun getDateSeparators(): List<String> = dateSeparatorOptions
        /**
         * Opens the private preferences file "MY_SHARED_PREF". Separate instances made this way
         * read and write the same stored keys.
         */
        @JvmStatic
        fun create(context: Context): OverlayPrefs = OverlayPrefs(
            context.getSharedPreferences(
                "MY_SHARED_PREF",
                Context.MODE_PRIVATE
            )
        )
    }

    /**
     * Reads of the delegated property go straight to storage on every access, so changes written
     * elsewhere show up on the next read.
     */
    private class FontSizePref(
        prefs: SharedPreferences,
        name: String
    ) : ReadWriteProperty<Any?, FontSize> {

        // Defaults to the notes font size preference
        private var intFontSizePref: Int by intPreference(
            prefs,
            name,
            prefs.getInt(
                "notes_font_size_value",
                FontSize.getDefaultFontSize().getSize()
            )
        )

        override fun getValue(thisRef: Any?, property: KProperty<*>): FontSize {
            val size = intFontSizePref
            // A stored size with no matching entry, such as 25 or 9, resolves to the default of 12
            // and does not throw.
            return FontSize.getFontSizes().firstOrNull { it.getSize() == size } ?: FontSize.getDefaultFontSize()
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: FontSize) {
            intFontSizePref = value.getSize()
        }
    }

    private class DateModePref(
        prefs: SharedPreferences,
        name: String
    ) : ReadWriteProperty<Any?, DateMode> {

        /**
         * The default is the name "LocalDateTime", so an unset key decodes to that mode.
         */
        private var stringDateModePref: String by stringPreference(
            prefs,
            name,
            DateMode.LocalDateTime.name
        )

        override fun getValue(thisRef: Any?, property: KProperty<*>): DateMode {
            // valueOf throws IllegalArgumentException for any stored string that is not an exact
            // constant name. Renaming a constant therefore breaks values already saved.
            return DateMode.valueOf(stringDateModePref)
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: DateMode) {
            stringDateModePref = value.name
        }
    }

    /**
     * These helpers are called from instance property initializers, which turns each key name into
     * its typed delegate.
     */
    private fun createFontSizePref(prefs: SharedPreferences, name: String): FontSizePref {
        return FontSizePref(prefs, name)
    }

    private fun createDateModePref(prefs: SharedPreferences, name: String): DateModePref {
        return DateModePref(prefs, name)
    }

    private fun createDateFormatPref(prefs: SharedPreferences, name: String): DateFormatPref {
        return DateFormatPref(prefs, name)
    }

    private class DateFormatPref(
        prefs: SharedPreferences,
        name: String
    ) : ReadWriteProperty<Any?, DateFormatModel> {

        private var stringDateFormatPref: String by stringPreference(
            prefs,
            name,
            DateFormatModel.defaultFormat().title
        )

        /**
         * Does a linear search over the six presets and compares stored text by exact string
         * equality.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>): DateFormatModel {
            val stored = stringDateFormatPref
            for (format in DateFormatModel.formats()) {
                if (format.title == stored) {
                    return format
                }
            }
            // The stored pattern matched no preset, so the read fails instead of falling back to a
            // default.
            throw IllegalArgumentException()
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: DateFormatModel) {
            // Only the title is persisted, so any model can be written, but reading it back needs
            // a preset with the same title.
            stringDateFormatPref = value.title
        }
    }
}
