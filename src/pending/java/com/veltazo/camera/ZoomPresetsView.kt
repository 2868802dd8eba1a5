/*
 * A zoom preset bar with lower, 1 and 2 buttons. setupZoomPresets sets the lower value and
 * visibility, setupZoomPresetsState maps a zoom to a preset in a state flow, and a collector live
 * while attached turns that preset green and resets the others. Clicks report each preset's zoom
 * to one listener, and restartHideTimer hides the bar after inactivity.
 */
package com.veltazo.camera

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.veltazo.R
import com.veltazo.cameraUtils.InfiniteViewPager
import com.veltazo.util.show
import databinding.ZoomPresetsViewBinding
import extensions.hide
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ZoomPresetsView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr)
{
	val binding = ZoomPresetsViewBinding.inflate(LayoutInflater.from(context), this, true)

	private var handler = Handler()
	private var hideTimer: Runnable? = null
	/**
	 * StateFlow ignores setting the same TextView again, so re-selecting the current preset
	 * triggers no highlight pass.
	 */
	private val selectedPreset = MutableStateFlow<TextView>(binding.normalZoom)
	/**
	 * Lower preset's zoom: lowerZoom's click value and the bottom of the lower range in
	 * setupZoomPresetsState.
	 */
	private var currentZoom = 0.6f
	internal val presets = listOf(binding.normalZoom, binding.lowerZoom, binding.doubleZoom)
	private val decimalSymbols: DecimalFormatSymbols = DecimalFormatSymbols.getInstance()
	private val zoomFormat = DecimalFormat("#.#")

	init
	{
		// Forces '.' whatever the locale, and FLOOR truncates, so 1.96 renders as "1.9" and 2.0 as
		// "2".
		decimalSymbols.decimalSeparator = '.'
		zoomFormat.decimalFormatSymbols = decimalSymbols
		zoomFormat.roundingMode = RoundingMode.FLOOR
	}

	private var presetsJob: Job? = null

	override fun onAttachedToWindow()
	{
		super.onAttachedToWindow()

		// Re-highlight the presets whenever the selected one changes
		presetsJob?.cancel()
		// Cancelling first keeps a single collector; StateFlow emits its current value at once, so
		// presets are highlighted right after attach.
		presetsJob = GlobalScope.launch(Dispatchers.Main) {
			selectedPreset.collect(OtherPresetsCollector(this@ZoomPresetsView))
		}
	}

	override fun onDetachedFromWindow()
	{
		presetsJob?.cancel()
		presetsJob = null
		super.onDetachedFromWindow()
	}

	internal fun highlightPreset(selected: TextView, vararg others: TextView)
	{
		selected.setTextColor(ContextCompat.getColor(context, R.color.app_green))

		for (other in others)
		{
			other.setTextColor(ContextCompat.getColor(context, R.color.white))
			setPresetDefaultText(other)
		}
	}

	private fun formatPresetLabel(zoom: Float) = context.getString(
		R.string.zoom_preset_format,
		zoomFormat.format(zoom)
	)

	private fun setPresetDefaultText(textView: TextView)
	{
		when (textView.id)
		{
			binding.lowerZoom.id -> binding.lowerZoom.text = formatPresetLabel(currentZoom)
			binding.normalZoom.id -> binding.normalZoom.text = formatPresetLabel(1f)
			binding.doubleZoom.id -> binding.doubleZoom.text = formatPresetLabel(2f)
		}
	}

	// Hides the presets after 3 s without interaction and re-enables paging
	fun restartHideTimer()
	{
		// The first call only creates the Runnable and recurses into this branch; every call
		// removes the pending hide and reschedules it, postponing hiding.
		if (hideTimer != null)
		{
			handler.removeCallbacks(hideTimer!!)
			handler.postDelayed(hideTimer!!, 3000)
		}
		else
		{
			hideTimer = Runnable {
				InfiniteViewPager.setCanScroll(true)
				this.hide()
			}

			restartHideTimer()
		}
	}

	fun setOnZoomPresetClickListener(listener: (zoom: Float) -> Unit)
	{
		// Replaces earlier listeners; currentZoom is read at click time, so later setupZoomPresets
		// calls change the reported value.
		binding.lowerZoom.setOnClickListener { listener(currentZoom) }
		binding.normalZoom.setOnClickListener { listener(1f) }
		binding.doubleZoom.setOnClickListener { listener(2f) }
	}

	fun setOrientation(isLandscape: Boolean)
	{
		val presetsLayout = binding.cardinal.layoutParams as LayoutParams

		if (isLandscape)
		{
			presetsLayout.width = LayoutParams.MATCH_PARENT
			presetsLayout.height = LayoutParams.WRAP_CONTENT
			rotation = 0f
		}
		else
		{
			presetsLayout.width = LayoutParams.WRAP_CONTENT
			presetsLayout.height = LayoutParams.MATCH_PARENT
			rotation = 90f
		}

		binding.cardinal.layoutParams = presetsLayout
	}

	fun setupZoomPresets(zoom: Float?)
	{
		zoom?.let {
			// A null zoom changes nothing; at 1 or more lowerZoom is hidden, below 1 it is shown
			// with that zoom as label, and currentZoom takes the value.
			if (zoom >= 1f) binding.lowerZoom.hide()
			else
			{
				binding.lowerZoom.show()
				binding.lowerZoom.text = formatPresetLabel(zoom)
			}

			currentZoom = zoom
		}
	}

	fun setupZoomPresetsState(zoom: Float?)
	{
		zoom?.let {
			val defaultZoom = zoom

			// With currentZoom 0.5: 0.7 selects lowerZoom, 1.5 normalZoom, 2.4 doubleZoom; 0.95,
			// 1.95 or anything under 0.5 keep the previous selection.
			val baseZoomPresetRange = currentZoom..0.9f
			val optical1ZoomPresetRange = 1f..1.9f
			val optical2ZoomPresetRange = 2f..Float.MAX_VALUE

			when
			{
				defaultZoom in baseZoomPresetRange ->
				{
					selectedPreset.value = binding.lowerZoom
				}
				defaultZoom in optical1ZoomPresetRange ->
				{
					selectedPreset.value = binding.normalZoom
				}
				defaultZoom in optical2ZoomPresetRange ->
				{
					selectedPreset.value = binding.doubleZoom
				}
			}

			// Whichever preset is selected now shows the exact zoom, for example 1.5 on
			// normalZoom.
			selectedPreset.value.text = formatPresetLabel(defaultZoom)
		}
	}
}
