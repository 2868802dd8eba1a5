package com.veltazo.util

/** Replaces the characters that file names may not hold (Constants.RESTRICTED_SYMBOLS_REGEX). */
object FilenameSanitizer {
    fun replaceSpecialSymbols(text: String, replacement: String): String =
        text.replace(Regex(Constants.RESTRICTED_SYMBOLS_REGEX), replacement)
}
