/*
 * Applies a selected mode: stores it in FStatus, shows its title and notifies cameraListener; the
 * Int argument is unused and both properties must be non-null.
 */
package com.veltazo.camera

import settings.CameraSettings

internal class ModelSelectHandler(private val fragment: VPSettingsFragment): (CameraSettings.Mode, Int?) -> Unit
{
	override fun invoke(model: CameraSettings.Mode, integer: Int?)
	{
		fragment.FStatus!!.setMode(model)
		fragment.binding.settingsPanel.modeValue.text = model.title
		fragment.cameraListener!!.onModeChanged()
	}
}
