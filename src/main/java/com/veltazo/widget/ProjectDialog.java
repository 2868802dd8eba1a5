/*
 * Wraps AlertDialog building. Callers first set an optional custom view and button names and
 * listeners, then showDialog builds and shows a dialog from them, and closeDialog cancels the last
 * dialog shown. These settings are read only while showDialog builds, so they must be set before
 * that call.
 */
package com.veltazo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class ProjectDialog {
	/**
	 * Last dialog built by showDialog; it is null until the first call and is replaced on each
	 * later call.
	 */
	private AlertDialog alert;
	private Context ctx;
	private View projectDialogView;
	private String positiveBtnName = null;
	private String negativeBtnName = null;
	private DialogInterface.OnClickListener positiveListener = null;
	private DialogInterface.OnClickListener negativeListener = null;

	public ProjectDialog(Context ctx) {
		this.ctx = ctx;
	}

	public void showDialog(String title, String msg) {
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		// Back press cannot dismiss the dialog, so a button or closeDialog has to close it.
		adb.setCancelable(false);
		if (title != null) {
			adb.setTitle(title);
		}
		if (msg != null) {
			adb.setMessage(msg);
		}
		// A button appears only when both its name and its listener are set; either one alone is
		// ignored.
		if ((positiveBtnName != null) && (positiveListener != null)) {
			adb.setPositiveButton(positiveBtnName, positiveListener);
		}
		if ((negativeBtnName != null) && (negativeListener != null)) {
			adb.setNegativeButton(negativeBtnName, negativeListener);
		}

		if (projectDialogView != null) {
			adb.setView(projectDialogView);
		}
		alert = adb.create();
		alert.show();
	}

	public void closeDialog() {
		if (alert != null) {
			alert.cancel();
		}
	}

	public View getProjectDialogView() {
		return projectDialogView;
	}

	public void setProjectDialogView(View projectDialogView) {
		this.projectDialogView = projectDialogView;
	}

	public void setPositiveBtnName(String aName) {
		positiveBtnName = aName;
	}

	public void setNegativeBtnName(String aName) {
		negativeBtnName = aName;
	}

	public void setPositiveListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
	}

	public void setNegativeListener(DialogInterface.OnClickListener listener) {
		negativeListener = listener;
	}
}
