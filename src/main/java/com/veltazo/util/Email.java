package com.veltazo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

@SuppressWarnings({"unused", "WeakerAccess"})
class Email {

    //========================================= EMAIL ==============================================

    /**
     * Create an application chooser to send email message
     *
     * @param context        - context used to start the chooser
     * @param addressSend    - email address to send
     * @param addressSubject - subject of the message
     */

    static void sendEmail(Context context, String addressSend, String addressSubject) {
        // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", addressSend, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, addressSubject);
        // The chooser is shown with an empty title.
        context.startActivity(Intent.createChooser(intent, ""));
    }

}
