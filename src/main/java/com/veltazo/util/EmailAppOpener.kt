package com.veltazo.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

/** Opens an e-mail app with a message to support, as the settings' feedback button does. */
object EmailAppOpener {

    private const val SUPPORT_ADDRESS = "support@app.example"

    @JvmStatic
    fun open(context: Context) {
        val selector = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"))
        val email = Intent(Intent.ACTION_SEND)
        email.putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT_ADDRESS))
        email.putExtra(Intent.EXTRA_SUBJECT, "Android app support")
        email.putExtra(Intent.EXTRA_TEXT, "Manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL +
                "\nSDK: " + Build.VERSION.SDK_INT + "\nOS version: " + Build.VERSION.RELEASE)
        // The mailto selector limits the chooser to e-mail apps.
        email.selector = selector
        val chooser = Intent.createChooser(email, "Send email...")
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
