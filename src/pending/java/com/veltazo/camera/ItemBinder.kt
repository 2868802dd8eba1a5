/*
 * Applies a chosen preset: stores it in FStatus, shows its title, and shows the group row only for
 * titles containing '-' while grouping is enabled.
 */
package com.veltazo.camera

import android.view.View
import com.veltazo.util.TitleFormatter
import settings.CameraSettings

internal class ItemBinder(private val fragment: VPSettingsFragment): (CameraSettings.Preset, Int?) -> Unit
{
	override fun invoke(item: CameraSettings.Preset, integer: Int?)
	{
		// FStatus must be non-null here, or each !! throws NullPointerException; the Int argument
		// is never read.
		fragment.FStatus!!.setPreset(item)
		fragment.binding.settingsPanel.presetValue.text = item.title
		fragment.binding.settingsPanel.presetGroup.visibility = if (item.title.contains("-") &&
				fragment.FStatus!!.isGroupEnabled()) View.VISIBLE else View.GONE
		// Replaces the raw title set above with the formatted current title and detail.
		fragment.binding.settingsPanel.presetValue.text = TitleFormatter.format(fragment.FStatus!!.currentPreset().title, fragment.FStatus!!.presetDetail())
	}
}
