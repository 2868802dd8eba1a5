/*
 * Persists the chosen export quality under export_quality_option, then has the fragment refresh
 * its quality label.
 */
package com.veltazo.camera

import androidx.core.content.edit

internal class ExportQualitySaver(private val fragment: VPSettingsFragment): (Int) -> Unit
{
	override fun invoke(optionValue: Int)
	{
		// The edit block applies by default: memory updates at once, while the disk write happens
		// asynchronously.
		fragment.preferences.edit {
			putInt("export_quality_option", optionValue)
		}

		fragment.refreshExportQualityLabel()
	}
}
