/*
 * Keeps the editor's values in fields: readValues copies them from the first photo, setupControls
 * shows them in the controls and updates them from user input, and saveValues writes them into
 * every photo. updateGroups shows or hides rows whenever a value that decides them changes. The
 * photo list is fetched from the activity on every access, so an activity that is not a
 * PhotoListSource yields an empty list: the defaults are shown and Done saves nothing. Done,
 * Cancel and back all leave through popBackStack.
 */
package app.export

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.databinding.EditOverlayFragmentBinding
import app.ui.options.DateFormatPicker
import app.ui.options.FilterPicker
import com.veltazo.db.HelperFactory
import com.veltazo.model.Photo
import com.veltazo.util.BackPressHandler
import overlay.OverlayPrefs
import java.sql.SQLException

/**
 * Edits the overlay (date, time, watermark, text colour and size, background, tilt/roll and
 * crosshair) of the photos the host activity holds as its PhotoListSource. The screen opens with
 * the first photo's values; Done writes them into every photo and saves them, Cancel drops them.
 */
class OverlayEditFragment : Fragment(), BackPressHandler {

    /**
     * Backing field for binding; the binding getter throws after onDestroyView has cleared it.
     */
    private var _binding: EditOverlayFragmentBinding? = null
    private val binding: EditOverlayFragmentBinding
        get() = _binding!!

    /**
     * Defaults kept when there is no photo, or when readValues finds nothing better.
     */
    private var dateVisible = true
    private var dateMode = 0
    private var dateFormat: String = OverlayPrefs.DateFormatModel.defaultFormat().title
    private var dateSeparator: String = OverlayPrefs.getDateSeparators().first()
    private var timeZone = false
    private var hour24 = false
    private var tiltRollEnabled = false
    private var crosshairVisible = false
    private var rollVisible = false
    private var tiltVisible = false
    /**
     * These three hold button indices, 0 to 2, of their three-button toggles, and are stored in
     * the photo as those indices.
     */
    private var crosshairSize = 0
    private var textRollSize = 0
    private var textColor = 0
    private var gradient = 0
    private var watermark = ""
    private var fontSize = OverlayPrefs.FontSize.getDefaultFontSize().getSize()

    private val photos: List<Photo>
        get() = (activity as? PhotoListSource)?.photos ?: emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EditOverlayFragmentBinding.inflate(inflater, container, false)
        // Must come before setupControls, which initialises every control from these fields.
        photos.firstOrNull()?.let(::readValues)
        setupControls()
        binding.tvCancel.setOnClickListener { close() }
        binding.tvDone.setOnClickListener {
            // saveValues reads the watermark from the text field, so it has to run while the view
            // still exists, before close pops the fragment.
            saveValues()
            close()
        }
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private fun readValues(photo: Photo) {
        // Only 1 counts as visible; any other stored value reads as hidden.
        dateVisible = photo.dateVisibility == 1
        dateMode = photo.dateMode
        // A null format or separator keeps the default.
        photo.dateFormat?.let { dateFormat = it }
        photo.dateSeparator?.let { dateSeparator = it }
        timeZone = photo.isTimeZoneShown
        hour24 = photo.isIs24Date
        crosshairVisible = photo.isCrosshairVisible
        rollVisible = photo.isRollVisible
        tiltVisible = photo.isTiltVisible
        // The master switch starts on when any of the three indicators is shown; for example
        // crosshair off, roll on and tilt off turns it on.
        tiltRollEnabled = crosshairVisible || rollVisible || tiltVisible
        crosshairSize = photo.crossHairSize
        textRollSize = photo.tiltRollSize
        textColor = photo.paintColor
        gradient = photo.overlayAlpha
        watermark = photo.sign
        // A font size of zero or below keeps the default.
        if (photo.notesFontSize > 0) fontSize = photo.notesFontSize
    }

    private fun setupControls() {
        val settings = binding.editOverlay
        val context = requireContext()

        settings.sDate.isChecked = dateVisible
        settings.sDate.setOnCheckedChangeListener { _, checked ->
            dateVisible = checked
            updateGroups()
        }

        settings.ttgDates.setLabels(
            OverlayPrefs.DateMode.LocalDateTime.getLabel(context),
            OverlayPrefs.DateMode.LocalDate.getLabel(context),
            OverlayPrefs.DateMode.UTCDate.getLabel(context)
        )
        // dateMode is the button index; updateGroups compares it with LocalDateTime.ordinal.
        settings.ttgDates.setSelectedButton(dateMode)
        settings.ttgDates.setOnTripleButtonClickListener { _, index, _ ->
            dateMode = index
            updateGroups()
        }

        settings.tvDDMMYY.text = dateFormat
        settings.tvDDMMYY.setOnClickListener {
            // The picker result also reruns updateGroups, because whether the separator row shows
            // depends on the format text.
            DateFormatPicker.showFormatPicker(context) { format, _ ->
                dateFormat = format.title
                binding.editOverlay.tvDDMMYY.text = dateFormat
                updateGroups()
            }
        }

        val separators = OverlayPrefs.getDateSeparators()
        settings.ttgSeparator.setLabels(separators[0], separators[1], separators[2])
        // A separator that is not in the list makes indexOf return -1, which maxOf turns into the
        // first button. The field keeps the unknown value until the user taps a button.
        settings.ttgSeparator.setSelectedButton(maxOf(0, separators.indexOf(dateSeparator)))
        settings.ttgSeparator.setOnTripleButtonClickListener { _, index, _ -> dateSeparator = separators[index] }

        settings.sTimeZone.isChecked = timeZone
        settings.sTimeZone.setOnCheckedChangeListener { _, checked -> timeZone = checked }
        settings.sTimeFormat.isChecked = hour24
        settings.sTimeFormat.setOnCheckedChangeListener { _, checked -> hour24 = checked }

        settings.sTiltRoll.isChecked = tiltRollEnabled
        settings.sTiltRoll.setOnCheckedChangeListener { _, checked ->
            tiltRollEnabled = checked
            updateGroups()
        }
        // Two-state toggles: position 1 means shown, as on the camera settings page.
        val modes = OverlayPrefs.getWatermarkModes()
        // The null third label leaves the toggle with two buttons.
        settings.sCrosshair.setLabels(modes[0], modes[1], null)
        settings.sCrosshair.setSelectedButton(if (crosshairVisible) 1 else 0)
        settings.sCrosshair.setOnTripleButtonClickListener { _, index, _ -> crosshairVisible = index == 1 }
        settings.sRoll.setLabels(modes[0], modes[1], null)
        settings.sRoll.setSelectedButton(if (rollVisible) 1 else 0)
        settings.sRoll.setOnTripleButtonClickListener { _, index, _ -> rollVisible = index == 1 }
        settings.sTilt.setLabels(modes[0], modes[1], null)
        settings.sTilt.setSelectedButton(if (tiltVisible) 1 else 0)
        settings.sTilt.setOnTripleButtonClickListener { _, index, _ -> tiltVisible = index == 1 }

        val crosshairSizes = OverlayPrefs.getCrosshairSizes()
        settings.ttgCrosshairSize.setLabels(crosshairSizes[0], crosshairSizes[1], crosshairSizes[2])
        settings.ttgCrosshairSize.setSelectedButton(crosshairSize)
        settings.ttgCrosshairSize.setOnTripleButtonClickListener { _, index, _ -> crosshairSize = index }

        val rollSizes = OverlayPrefs.getTextRollSizes()
        settings.ttgTextRollSize.setLabels(rollSizes[0], rollSizes[1], rollSizes[2])
        settings.ttgTextRollSize.setSelectedButton(textRollSize)
        settings.ttgTextRollSize.setOnTripleButtonClickListener { _, index, _ -> textRollSize = index }

        val colors = OverlayPrefs.getTextColors()
        settings.ttgTextColor.setLabels(colors[0], colors[1], colors[2])
        settings.ttgTextColor.setSelectedButton(textColor)
        settings.ttgTextColor.setOnTripleButtonClickListener { _, index, _ -> textColor = index }

        // Progress 0 to 100 is the background percentage. It is set before the listener is
        // attached, so the start value does not go through onProgressChanged.
        settings.sbBackgroundGradient.max = 100
        settings.sbBackgroundGradient.progress = gradient
        settings.tvBackgroundGradientPercent.text = "$gradient %"
        settings.sbBackgroundGradient.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                gradient = progress
                binding.editOverlay.tvBackgroundGradientPercent.text = "$progress %"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // The field is read only on Done; typing does not update watermark.
        settings.etWatermarkSettings.setText(watermark)

        settings.tvFontSizeValue.text = OverlayPrefs.FontSize(fontSize).title
        settings.tvFontSizeValue.setOnClickListener {
            FilterPicker.showFilterPicker(context) { size, _ ->
                fontSize = size.getSize()
                binding.editOverlay.tvFontSizeValue.text = size.title
            }
        }

        // Applies the starting visibility once every control holds its value.
        updateGroups()
    }

    /** Shows the rows that apply, as the camera settings page does. */
    private fun updateGroups() {
        val settings = binding.editOverlay
        settings.gDateTime.visibility = if (dateVisible) View.VISIBLE else View.GONE
        // The time row needs the date shown and the first date mode; any other mode hides it.
        settings.timeSettingsGroup.visibility =
            if (dateVisible && dateMode == OverlayPrefs.DateMode.LocalDateTime.ordinal) View.VISIBLE else View.GONE
        // The separator row shows only for a format that contains "-". dateSeparator is still
        // saved when the row is hidden.
        settings.gDateSeparator.visibility = if (dateVisible && dateFormat.contains("-")) View.VISIBLE else View.GONE
        settings.gTiltRoll.visibility = if (tiltRollEnabled) View.VISIBLE else View.GONE
    }

    private fun saveValues() {
        // Read once for all photos.
        val text = binding.editOverlay.etWatermarkSettings.text.toString()
        // Each photo is written and saved on its own. A failed update is printed and the loop goes
        // on, so some photos can be saved while others are not.
        for (photo in photos) {
            photo.dateVisibility = if (dateVisible) 1 else 0
            photo.dateMode = dateMode
            photo.dateFormat = dateFormat
            photo.dateSeparator = dateSeparator
            photo.isTimeZoneShown = timeZone
            photo.isIs24Date = hour24
            // With the tilt/roll switch off all three indicators are off, as at capture time.
            photo.setCrosshairVisible(tiltRollEnabled && crosshairVisible)
            photo.isRollVisible = tiltRollEnabled && rollVisible
            photo.isTiltVisible = tiltRollEnabled && tiltVisible
            photo.crossHairSize = crosshairSize
            photo.tiltRollSize = textRollSize
            photo.paintColor = textColor
            photo.overlayAlpha = gradient
            // A blank watermark is stored as null, as at capture time.
            photo.sign = if (text.trim().isEmpty()) null else text
            photo.notesFontSize = fontSize
            try {
                // Only SQLException is caught here.
                HelperFactory.getHelper().photoDao.update(photo)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
    }

    /** Back closes the editor as Cancel does. */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }

    private fun close() {
        // popBackStack is asynchronous; the fragment leaves once the manager runs the pending pop.
        parentFragmentManager.popBackStack()
    }
}
