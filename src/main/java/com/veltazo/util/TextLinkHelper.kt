package com.veltazo.util

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.annotation.StringRes

/** Shows a message in which one part (the link text) can be tapped. */
object TextLinkHelper {

    /**
     * The message text is formatted with the link text as its argument when it has one; the span
     * covers the first place the link text appears.
     */
    @JvmStatic
    fun setLinkText(@StringRes messageRes: Int, @StringRes linkRes: Int, textView: TextView, span: ClickableSpan) {
        val context = textView.context
        val link = context.getString(linkRes)
        val message = context.getString(messageRes, link)
        val text = SpannableString(message)
        val start = message.indexOf(link)
        if (start >= 0) {
            text.setSpan(span, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = text
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
