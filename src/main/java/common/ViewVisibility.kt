package common

import android.view.View
import com.veltazo.util.DialogUtils

/** Shows the view (VISIBLE), as DialogUtils.show does. */
fun View.show() = DialogUtils.show(this)

/** Hides the view and frees its room (GONE), as DialogUtils.hide does. */
fun View.hide() = DialogUtils.hide(this)
