/*
 * Collects the selected preset and highlights it, passing every other preset, matched by view id,
 * to be reset to white with its default label.
 */
package com.veltazo.camera

import android.widget.TextView
import kotlinx.coroutines.flow.FlowCollector

internal class OtherPresetsCollector(private val zoomPresetsView: ZoomPresetsView): FlowCollector<TextView>
{
	override suspend fun emit(value: TextView) =
		zoomPresetsView.highlightPreset(value, *zoomPresetsView.presets
			.filter { it.id != value.id }.toTypedArray())
}
