/*
 * Builds and shows a support dialog whose message contains a tappable email link. The dialog
 * offers three buttons: close, "don't show again" and open the email app. Only the "don't show
 * again" button calls the callback from the constructor; PrefsHintTracker uses that callback to
 * record that the prompt should stop.
 */
package dialog

import android.content.Context
import android.content.DialogInterface
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import app.databinding.ContactSupportDialogBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.veltazo.R
import com.veltazo.util.EmailAppOpener
import com.veltazo.util.TextLinkHelper

class SupportDialog(
    private val context: Context,
    private val onDontShowAgainClick: () -> Unit
) {

    private val binding: ContactSupportDialogBinding =
        ContactSupportDialogBinding.inflate(LayoutInflater.from(context))

    fun show() {

        val builder = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_Rounded)
        builder.setView(binding.root)
        // Back and outside taps are ignored, so one of the three buttons must close the dialog.
        builder.setCancelable(false)

        // The clickable span and the neutral button both call EmailAppOpener.open with the
        // builder's themed context.
        TextLinkHelper.setLinkText(
            R.string.support_dialog_message,
            R.string.support_dialog_email,
            binding.supportDialogText,
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    EmailAppOpener.open(builder.context)
                }
            }
        )

        builder.setPositiveButton(builder.context.getString(R.string.close)) { dialog, _ ->
            dialog.dismiss()
        }

        builder.setNegativeButton(builder.context.getString(R.string.dont_show_again)) { dialog, _ ->
            onDontShowAgainClick()
            dialog.dismiss()
        }

        builder.setNeutralButton(builder.context.getString(R.string.go_to_email_app)) { _: DialogInterface, _: Int ->
            EmailAppOpener.open(builder.context)
        }

        val dialog = builder.create()
        dialog.show()
    }
}
