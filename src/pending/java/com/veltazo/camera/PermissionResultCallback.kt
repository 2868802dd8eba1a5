/*
 * Reacts to a permission request result by inspecting only its first entry, then unregisters
 * itself from the request whatever the outcome.
 */
package com.veltazo.camera

import com.veltazo.R
import com.veltazo.util.DialogHelper
import d4.b_2

class PermissionResultCallback(
	private val request: b_2,
	private val onGranted: () -> Unit,
	private val fragment: VPSettingsFragment,
): b_2.a_2
{
	override fun a(result: List<a4.a_2>)
	{
		// first() throws NoSuchElementException if the result list is empty.
		val firstResult = result.first()

		// If neither check matches, nothing runs and no dialog appears.
		when
		{
			a4.b_2.b(firstResult) -> onGranted()
			a4.b_2.c(firstResult) -> DialogHelper.showMessage(
				fragment.requireContext(),
				fragment.getString(R.string.notifications_permission_permanently_denied_title),
				fragment.getString(R.string.notifications_permission_first_dialog_message),
			)
		}

		// One-shot listener
		request.c(this)
	}
}
