/*
 * Applies a new percentage: stores it in FStatus, shows 40 as "40 %", then notifies
 * cameraListener.
 */
package com.veltazo.camera

internal class ProgressUpdater(private val fragment: VPSettingsFragment): (Int) -> Unit
{
	override fun invoke(progress: Int)
	{
		fragment.FStatus!!.setPercent(progress)
		fragment.binding.settingsPanel.percentValue.text = "$progress %"
		fragment.cameraListener!!.onPercentChanged(progress)
	}
}
