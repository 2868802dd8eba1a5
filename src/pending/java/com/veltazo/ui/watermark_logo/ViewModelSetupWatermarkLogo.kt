/*
 * A Hilt view model for a screen where a watermark logo is positioned and styled, either as stored
 * global settings when no photo ids were passed in, or as settings for the chosen photos when ids
 * are present. The ids come from SavedStateHandle, are turned into photos on the IO dispatcher,
 * and the first photo feeds the derived logo settings, style and offset flows. The init block
 * fills the filename and each WatermarkValues slot once, from storage or from the first photo. The
 * setters then edit whichever slot updateLogoValues picks. saveLogoSettings either writes the
 * global slots to storage or returns a WatermarkSettings built from the per-photo slot.
 */
package com.veltazo.ui.watermark_logo

import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veltazo.util.OrientationUtils
import com.veltazo.util.containsBoth
import com.veltazo.util.logoOffset
import com.veltazo.util.logoStyle
import com.veltazo.util.photoLogoSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import gd.OverlayPrefsStorage
import hd.LogoOffsetSettings
import hd.LogoStyleSettings
import hd.PhotoLogoSettings
import id.WatermarkSettings
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ld.PhotoRepository
import lc.Orientation
import sd.WatermarkDetails
import sd.WatermarkMode
import sd.WatermarkValues
import uc.LogoAlignment
import uc.OverlayPrefsManager
import uc.SharedPrefsManager
import java.io.File

@HiltViewModel
class ViewModelSetupWatermarkLogo @Inject constructor(
    overlayPrefsManager: OverlayPrefsManager,
    savedStateHandle: SavedStateHandle,
    private val photoRepository: PhotoRepository,
    private val overlayPrefsStorage: OverlayPrefsStorage,
    private val sharedPrefsManager: SharedPrefsManager
) : ViewModel() {

    /**
     * Collected on the IO dispatcher and null until its first emission; with WhileSubscribed
     * sharing, the upstream runs only while something collects this flow.
     */
    val overlayPrefsState = sharedPrefsManager.overlayPrefsFlow()
        .flowOn(Dispatchers.IO)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    // 1: portrait logo, 2: landscape logo
    private val _logoTargetMode = MutableStateFlow(1)
    /**
     * Read by the init combine and by updateLogoValues; in the init block any value other than 2
     * counts as portrait, while updateLogoValues acts only on 1 or 2.
     */
    val logoTargetModeFlow: StateFlow<Int> = _logoTargetMode.asStateFlow()

    /**
     * Driven by the orientations collector in init, so it holds true only for a mixed portrait and
     * landscape selection.
     */
    val logoVisible = MutableStateFlow(false)
    /**
     * Mirrors watermarkEnabledFlow through a collector in init.
     */
    private val logoEnabled = MutableStateFlow(false)

    /**
     * With no "ids" entry the empty array is used, giving an empty list; otherwise photos are
     * looked up one at a time, keeping the order of the ids.
     */
    val selectedPhotos = savedStateHandle
        .getStateFlow("ids", intArrayOf())
        .map { ids -> ids.map { id -> photoRepository.getPhotoById(id) } }
        .flowOn(Dispatchers.IO)
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            emptyList()
        )

    /**
     * Null when no photos are selected, which sends logoSettingsFlow to the global logo settings.
     */
    val photoList = selectedPhotos
        .map { it.firstOrNull() }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            null
        )

    /**
     * True when the selection mixes portrait normal with landscape normal or landscape inverted;
     * for example, one portrait normal and one landscape inverted photo give true, and
     * all-portrait photos give false.
     */
    private val orientations = selectedPhotos.map {
        val orientations = it.asSequence()
            .map { p -> p.orientation }
            .map { orientation -> OrientationUtils.fromInt(orientation) }
            .toSet()

        orientations.containsBoth(Orientation.PORTRAIT_NORMAL, Orientation.LANDSCAPE_NORMAL) or
                orientations.containsBoth(Orientation.PORTRAIT_NORMAL, Orientation.LANDSCAPE_INVERTED)
    }

    /**
     * A loaded photo's own logo settings take precedence over the global ones.
     */
    val logoSettingsFlow = combine(
        photoList,
        overlayPrefsManager.photoLogoSettingsFlow()
    ) { photoLogo, logo ->
        if (photoLogo != null) photoLogo.photoLogoSettings else logo
    }.map {
        // Every non-null value is emitted with showWatermarkLogo set to false; a null from either
        // source passes through as null.
        it?.copy(showWatermarkLogo = false)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), PhotoLogoSettings())

    /**
     * mapNotNull drops null results, so the preview defaults below stay in place until the photo
     * list yields a non-null style.
     */
    val logoStyle = photoList
        .mapNotNull { photoLogo ->
            photoLogo.logoStyle
        }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            // Preview defaults until a photo is loaded
            LogoStyleSettings(
                heading = 291.0f,
                latitude = -33.859092,
                longitude = 151.2203333,
                coordinateFormat = 1,
                hasLocation = true,
                accuracy = 3.0f,
                altitude = 38.0
            )
        )

    val logoOffset = photoList
        .mapNotNull {
            // As with logoStyle, null offsets are skipped and the default LogoOffsetSettings
            // remains.
            it.logoOffset
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), LogoOffsetSettings())

    private val logoFilename = MutableStateFlow<String?>(null)
    val logoFilenameFlow: StateFlow<String?> = logoFilename.asStateFlow()

    /**
     * Starts false before the first list arrives. Because sharing is WhileSubscribed, the value
     * read by saveLogoSettings and updateLogoValues is the last one produced while a collector was
     * active.
     */
    val hasNoPhotos = selectedPhotos.map { it.isEmpty() }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    /**
     * Cold flow that is true only when watermarking is enabled and no photos are selected.
     */
    val canShowLogo = combine(logoEnabled, hasNoPhotos) { enabled, noPhotos ->
        enabled && noPhotos
    }

    /**
     * Portrait and landscape slots serve the no-photo mode, and the default slot serves the photo
     * mode; each stays null until init fills it, and updateLogoValues leaves a null slot null.
     */
    val portraitLogoSettings = MutableStateFlow<WatermarkValues?>(null)
    val landscapeLogoSettings = MutableStateFlow<WatermarkValues?>(null)
    val defaultLogoSettings = MutableStateFlow<WatermarkValues?>(null)

    private val photoBarInfo = MutableStateFlow<WatermarkDetails?>(null)
    val photoBarInfoFlow: StateFlow<WatermarkDetails?> = photoBarInfo.asStateFlow()

    private val setupState = MutableStateFlow<WatermarkMode>(WatermarkMode.SELECT)
    val setupStateFlow: StateFlow<WatermarkMode> = setupState.asStateFlow()


    init {
        viewModelScope.launch {
            // Runs again whenever the target mode or the photo list changes. The null checks fill
            // each slot only once, so switching modes later does not overwrite edits already made;
            // collect() has no action and only keeps the combine running.
            combine(
                logoTargetModeFlow,
                selectedPhotos
            ) { targetMode, selectedPhotos ->
                if (selectedPhotos.isEmpty()) {
                    // Mode 2 fills the landscape slot; for example, going from mode 1 to 2 loads
                    // landscape values from storage while the edited portrait slot is kept.
                    when (targetMode) {
                        2 -> {
                            if (logoFilename.value == null) {
                                logoFilename.value =
                                    overlayPrefsStorage.getLogoFilename()
                            }
                            if (landscapeLogoSettings.value == null) {
                                // The stored alignment is an index into LogoAlignment.values(),
                                // matching the ordinal written by saveLogoSettings.
                                landscapeLogoSettings.value  = WatermarkValues(
                                    size = overlayPrefsStorage.getLandscapeLogoSize(),
                                    alpha = overlayPrefsStorage.getLandscapeLogoAlpha(),
                                    x = overlayPrefsStorage.getLandscapeLogoX(),
                                    y = overlayPrefsStorage.getLandscapeLogoY(),
                                    alignment = LogoAlignment.values()[overlayPrefsStorage.getLandscapeLogoAlignment()]
                                )
                            }
                        }

                        else -> {
                            if (logoFilename.value == null) logoFilename.value =
                                overlayPrefsStorage.getLogoFilename()

                            if (portraitLogoSettings.value == null) {
                                portraitLogoSettings.value  = WatermarkValues(
                                    size = overlayPrefsStorage.getPortraitLogoSize(),
                                    alpha = overlayPrefsStorage.getPortraitLogoAlpha(),
                                    x = overlayPrefsStorage.getPortraitLogoX(),
                                    y = overlayPrefsStorage.getPortraitLogoY(),
                                    alignment = LogoAlignment.values()[overlayPrefsStorage.getPortraitLogoAlignment()]
                                )
                            }
                        }
                    }

                } else {
                    // Only the first photo supplies the per-photo defaults, even when several are
                    // selected.
                    val photo = selectedPhotos.first()

                    if (logoFilename.value == null) logoFilename.value =
                        photo.nameWatermarkLogo

                    if (defaultLogoSettings.value == null) {
                        defaultLogoSettings.value = WatermarkValues(
                            size = photo.sizePercentWatermarkLogo,
                            alpha = photo.alphaWatermarkLogo,
                            x = photo.xPercent,
                            y = photo.yPercent,
                            alignment = photo.logoAlignment
                        )
                    }
                }
            }.collect()
        }

        viewModelScope.launch {
            // Pushes each mixed-orientation result into logoVisible.
            orientations.collect {
                logoVisible.value  = it
            }
        }

        viewModelScope.launch {
            sharedPrefsManager.watermarkEnabledFlow().collect {
                logoEnabled.value  = it
            }
        }
    }

    /**
     * In the no-photo mode this persists the portrait and landscape slots and passes null to
     * onDone; otherwise it writes nothing and passes settings built from the default slot, or null
     * if that slot was never filled. onDone runs inside viewModelScope.
     */
    fun saveLogoSettings(onDone: (WatermarkSettings?) -> Unit) {
        viewModelScope.launch {
            val result = if (hasNoPhotos.value) {
                val portrait = portraitLogoSettings.value

                // A missing filename is stored as an empty string; if both slots are set, the
                // filename is written twice with the same value.
                portrait?.let { s ->
                    overlayPrefsStorage.setLogoFilename(logoFilename.value ?: "")
                    overlayPrefsStorage.setPortraitLogoX(s.x)
                    overlayPrefsStorage.setPortraitLogoY(s.y)
                    overlayPrefsStorage.setPortraitLogoSize(s.size)
                    overlayPrefsStorage.setPortraitLogoAlpha(s.alpha)
                    overlayPrefsStorage.setPortraitLogoAlignment(s.alignment.ordinal)
                }

                val landscape = landscapeLogoSettings.value

                landscape?.let { s ->
                    overlayPrefsStorage.setLogoFilename(logoFilename.value ?: "")
                    overlayPrefsStorage.setLandscapeLogoX(s.x)
                    overlayPrefsStorage.setLandscapeLogoY(s.y)
                    overlayPrefsStorage.setLandscapeLogoSize(s.size)
                    overlayPrefsStorage.setLandscapeLogoAlpha(s.alpha)
                    overlayPrefsStorage.setLandscapeLogoAlignment(s.alignment.ordinal)
                }

                null
            } else {
                val default = defaultLogoSettings.value

                // A null logo filename becomes an empty string here as well.
                default?.let { vals ->
                    WatermarkSettings(
                        filename = logoFilename.value?: "",
                        size = vals.size,
                        alpha = vals.alpha,
                        x = vals.x,
                        y = vals.y,
                        alignment = vals.alignment
                    )
                }
            }

            onDone(result)
        }
    }

    fun setSetupState(state: WatermarkMode) {
        setupState.value = state
    }

    fun setLogoPosition(x: Float, y: Float) {
        updateLogoValues { it.copy(x = x, y = y) }
    }

    fun setLogoFilename(filename: String) {
        logoFilename.value = filename
    }

    fun setLogoAlignment(logoAlignment: LogoAlignment) {
        updateLogoValues { it.copy(alignment = logoAlignment) }
    }

    fun setLogoAlpha(alpha: Float) {
        updateLogoValues { it.copy(alpha = alpha) }
    }

    fun setLogoTargetMode(mode: Int) {
        _logoTargetMode.value = mode
    }

    fun setPhotoBarInfo(info: WatermarkDetails) {
        photoBarInfo.value = info
    }

    fun setLogoSize(size: Float) {
        updateLogoValues { it.copy(size = size) }
    }

    /**
     * Sends an edit to the slot matching the current mode, so setters called before init fills a
     * slot have no effect.
     */
    private inline fun updateLogoValues(transform: (WatermarkValues) -> WatermarkValues) {
        if (hasNoPhotos.value) {
            when (logoTargetModeFlow.value) {
                1 ->
                    portraitLogoSettings.value = portraitLogoSettings.value?.let(transform)

                2 ->
                    landscapeLogoSettings.value = landscapeLogoSettings.value?.let(transform)
            }
        } else {
            // With photos selected, edits always go to the default slot, whatever the target mode.
            defaultLogoSettings.value = defaultLogoSettings.value?.let(transform)
        }
    }

    // Resets the enabled flag to false
    fun isLogoEnabled(): Boolean = logoEnabled.tryEmit(false)

    // Resets the visible flag to false
    fun isLogoVisible(): Boolean = logoVisible.tryEmit(false)

    /**
     * Resets logoEnabled to false and stores false for the placement dialog flag.
     */
    fun showLogoPlacementDialog() {
        viewModelScope.launch {
            isLogoEnabled()
            sharedPrefsManager.setBoolean("SHOW_LOGO_PLACEMENT_DIALOG_KEY", false)
        }
    }

    /**
     * listFiles returns null when the watermark_logos folder is missing or is not a directory,
     * which gives an empty list; the order of the returned files is not defined.
     */
    fun listLogoFiles(context: Context): List<Uri> {
        val dir = File(context.filesDir.absolutePath + File.separator + "watermark_logos")
        return dir.listFiles()?.map { Uri.fromFile(it) } ?: emptyList()
    }
}
