/*
 * Turns a timestamp into display text with a SimpleDateFormat pattern. The pattern is built from a
 * date mode, a date format whose hyphens become the chosen separator, and flags for the hour
 * format and time zone. formatPhotoDate takes these settings from the photo and falls back to
 * stored overlay preferences only for the format and separator. createFormatter returns a reusable
 * function fed by overlay preferences.
 */
package com.veltazo.util

import android.content.Context

import com.veltazo.model.Photo
import overlay.OverlayPrefs
import overlay.OverlayPrefs.DateMode

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatter {
    @JvmStatic
    private fun buildDateText(
        timeMillis: Long,
        is24Hour: Boolean,
        mode: DateMode,
        dateFormat: String,
        dateSeparator: String,
        showTimeZone: Boolean,
        context: Context
    ): String {
        // Month names and am/pm markers follow this locale.
        val locale = context.resources.configuration.locale
        val patternStringBuilder = StringBuilder()

        when (mode) {
            DateMode.LocalDateTime -> {
                val timePattern = if (is24Hour) {
                    "H:mm:ss"
                } else {
                    "h:mm:ss aa"
                }
                // E.g. format yyyy-MM-dd with separator / and the 24-hour flag gives the pattern
                // yyyy/MM/dd, H:mm:ss.
                patternStringBuilder.append("${dateFormat.replace("-", dateSeparator)}, $timePattern")
                if (showTimeZone) {
                    patternStringBuilder.append(" z")
                }
            }

            DateMode.LocalDate -> {
                patternStringBuilder.append(dateFormat.replace("-", dateSeparator))
            }

            DateMode.UTCDate -> {
                patternStringBuilder.append(
                    dateFormat.replace(
                        "-",
                        dateSeparator
                    )
                ).append(" H:mm:ss")
            }
        }

        val pattern = patternStringBuilder.toString()
        val sdf = SimpleDateFormat(pattern, locale)

        // Only the UTC mode sets a zone; the other modes format in the default zone that
        // SimpleDateFormat starts with.
        if (mode == DateMode.UTCDate) {
            sdf.timeZone = TimeZone.getTimeZone("UTC")
        }

        val dateStr = sdf.format(Date(timeMillis))
        // The UTC label is appended as plain text, not through the z pattern letter.
        return if (mode == DateMode.UTCDate) {
            "$dateStr UTC"
        } else {
            dateStr
        }
    }

    @JvmStatic
    fun formatPhotoDate(photo: Photo, context: Context): String {
        val overlayPrefs = OverlayPrefs.create(context)
        return buildDateText(
            photo.date.toLong(),
            photo.isIs24Date,
            DateMode.fromIndex(photo.dateMode),
            photo.dateFormat ?: overlayPrefs.dateFormat.title,
            photo.dateSeparator ?: overlayPrefs.dateSeparator,
            photo.isTimeZoneShown,
            context
        )
    }

    @JvmStatic
    fun createFormatter(context: Context): (Long) -> String {
        val prefs = OverlayPrefs.create(context)
        // The lambda captures context and prefs and reads the preference fields each time it is
        // invoked.
        return { time: Long ->
            buildDateText(
                time,
                prefs.hourFormatFlag,
                prefs.dateMode,
                prefs.dateFormat.title,
                prefs.dateSeparator,
                prefs.timeZone,
                context
            )
        }
    }
}
