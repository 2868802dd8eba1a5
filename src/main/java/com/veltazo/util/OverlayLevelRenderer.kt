/*
 * Updates a camera overlay from three orientation angles: it moves and sizes a thin level line by
 * tilt, shows and tints paired arrows and text labels for roll and for tilt, colours the two
 * background crosshair lines, and sets the roll crosshair's angle. The single entry point first
 * picks the landscape or portrait set of views. For roll and then for tilt, it builds three
 * callbacks and hands them, with the angle, to SwipeAngleHelper to invoke. Caller flags choose
 * primary or secondary colours for each indicator. Because every step touches Android views, the
 * call belongs on the thread that owns those views.
 */
package com.veltazo.util

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.CameraFragmentBinding
import overlay.OverlayPrefs

/**
 * Holds no fields, so nothing carries over between calls; every input arrives through the
 * parameters.
 */
object OverlayLevelRenderer {

    @JvmStatic
    fun applyCrosshairOverlay(
        useRollPrimary: Boolean,
        useTiltPrimary: Boolean,
        useBackgroundPrimary: Boolean,
        isLandscape: Boolean,
        binding: CameraFragmentBinding,
        orientationAngles: FloatArray,
        primaryColor: Int,
        bothColor: Int,
        secondaryColor: Int,
        overlayPrefsStorage: OverlayPrefs
    ) {
        // With the tilt/roll display off, the method returns before touching any view, so whatever
        // the previous call set (visibility, tints, level-line position) stays on screen
        // unchanged.
        if (!overlayPrefsStorage.isTiltRollEnabled)
            return

        val azimuthDeg = orientationAngles[0]
        // Index 1 drives both the level line's offset and the tilt arrows; index 2 drives the roll
        // arrows and the final roll crosshair angle.
        val tiltDeg = orientationAngles[1]
        val rollDeg = orientationAngles[2]
        // Read once here and passed unchanged to every applyLabelText call below, for both roll
        // and tilt labels.
        val textColorRes = overlayPrefsStorage.textColorRes

        // The two branches mirror each other on different views. Landscape moves the level line
        // sideways and makes it a 1 dp wide vertical bar. Portrait moves it up and down and makes
        // it a 1 dp tall horizontal bar.
        if (isLandscape) {
            // landscape mode
            binding.motionLandscapeGroup.visibility = View.VISIBLE
            // Portrait sets 90 degrees instead, so the two modes start a quarter turn apart before
            // setRollAngle runs at the end.
            binding.rollCrosshair.rotation = 0f // align crosshair with view
            // The cast requires the level view's parent to be a ConstraintLayout; any other parent
            // makes this throw ClassCastException.
            val params = binding.vCrosshairLevel.layoutParams as ConstraintLayout.LayoutParams
            val correctedTilt = tiltDeg
            // Maps tilt from -90 to 90 degrees onto bias 0 to 1, with zero tilt centred: tilt 0
            // gives 0.5, tilt 45 gives 0.75, tilt -90 gives 0.0.
            params.horizontalBias = 0.5f + correctedTilt / 180f
            params.verticalBias = 0.5f
            // Converts one density-independent pixel to device pixels and truncates: at density
            // 2.75 this is 2.75, stored as 2 px; at density 1.0 it is 1 px.
            params.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                binding.root.context.resources.displayMetrics
            ).toInt()
            // Half the vertical crosshair's layout height, by integer division: 301 px becomes 150
            // px.
            params.height = binding.verticalCrosshair.layoutParams.height / 2
            // Reassigning goes through View.setLayoutParams, which requests a layout pass;
            // changing the fields of the same object alone would not schedule one.
            binding.vCrosshairLevel.layoutParams = params
            // Roll arrows and label use primaryColor when useRollPrimary is set, and
            // secondaryColor otherwise. Each roll callback receives a Float from SwipeAngleHelper
            // and prints that value as the roll label, so the label shows what the helper passes,
            // not rollDeg itself.
            if (useRollPrimary) { // roll arrows primary
                // Shows only the top arrow. Both arrows still get the tint, so the hidden one is
                // already coloured when a later call shows it.
                val rollArrowsPrimaryWhenFalseCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopLandscape.visibility = View.VISIBLE
                        binding.ivRollBottomLandscape.visibility = View.GONE
                        binding.ivRollTopLandscape.setColorFilter(primaryColor)
                        binding.ivRollBottomLandscape.setColorFilter(primaryColor)
                        binding.tvRollLandscape.setTextColor(primaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollLandscape,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                // Mirror of the callback above: shows only the bottom arrow, with the same primary
                // tint and single-arrow crosshair state.
                val rollArrowsPrimaryWhenTrueCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopLandscape.visibility = View.GONE
                        binding.ivRollBottomLandscape.visibility = View.VISIBLE
                        binding.ivRollTopLandscape.setColorFilter(primaryColor)
                        binding.ivRollBottomLandscape.setColorFilter(primaryColor)
                        binding.tvRollLandscape.setTextColor(primaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollLandscape,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                // Shows both arrows, tinted with bothColor instead of primaryColor, and puts the
                // roll crosshair in its both-visible state. It is the only callback in this branch
                // that calls setBothVisibleState.
                val rollArrowsPrimaryWhenNullCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopLandscape.visibility = View.VISIBLE
                        binding.ivRollBottomLandscape.visibility = View.VISIBLE
                        binding.ivRollTopLandscape.setColorFilter(bothColor)
                        binding.ivRollBottomLandscape.setColorFilter(bothColor)
                        binding.tvRollLandscape.setTextColor(bothColor)
                        binding.rollCrosshair.setBothVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollLandscape,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }

                // Passes rollDeg with the three callbacks; SwipeAngleHelper decides which callback
                // runs and what Float it receives.
                SwipeAngleHelper.dispatchNormalizedSwipeDirection(
                    rollDeg,
                    points0Callback = rollArrowsPrimaryWhenFalseCallbackForRollGroup,
                    points180Callback = rollArrowsPrimaryWhenTrueCallbackForRollGroup,
                    nullCallback = rollArrowsPrimaryWhenNullCallbackForRollGroup
                )

            } else { // roll arrows secondary
                // Same arrow layout as the primary callbacks, tinted with secondaryColor.
                val rollArrowsSecondaryWhenFalseCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopLandscape.visibility = View.VISIBLE
                        binding.ivRollBottomLandscape.visibility = View.GONE
                        binding.ivRollTopLandscape.setColorFilter(secondaryColor)
                        binding.ivRollBottomLandscape.setColorFilter(secondaryColor)
                        binding.tvRollLandscape.setTextColor(secondaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollLandscape,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                val rollArrowsSecondaryWhenTrueCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopLandscape.visibility = View.GONE
                        binding.ivRollBottomLandscape.visibility = View.VISIBLE
                        binding.ivRollTopLandscape.setColorFilter(secondaryColor)
                        binding.ivRollBottomLandscape.setColorFilter(secondaryColor)
                        binding.tvRollLandscape.setTextColor(secondaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollLandscape,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                // Unlike the primary branch, the both-arrows case here keeps secondaryColor
                // instead of switching to bothColor.
                val rollArrowsSecondaryWhenNullCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopLandscape.visibility = View.VISIBLE
                        binding.ivRollBottomLandscape.visibility = View.VISIBLE
                        binding.ivRollTopLandscape.setColorFilter(secondaryColor)
                        binding.ivRollBottomLandscape.setColorFilter(secondaryColor)
                        binding.tvRollLandscape.setTextColor(secondaryColor)
                        binding.rollCrosshair.setBothVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollLandscape,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }

                SwipeAngleHelper.dispatchNormalizedSwipeDirection(
                    rollDeg,
                    points0Callback = rollArrowsSecondaryWhenFalseCallbackForRollGroup,
                    points180Callback = rollArrowsSecondaryWhenTrueCallbackForRollGroup,
                    nullCallback = rollArrowsSecondaryWhenNullCallbackForRollGroup
                )
            }

            // Tilt callbacks take no argument. The tilt label is written once after dispatch from
            // the raw tiltDeg, so 12.5f reaches applyLabelText as the string 12.5.
            if (useTiltPrimary) { // tilt arrows primary

                // Shows only the top arrow and paints the level line Color.RED. Both single-arrow
                // tilt callbacks use red.
                val tiltArrowsPrimaryWhenFalseCallbackForTiltGroup = fun() {
                    binding.ivTiltTopLandscape.visibility = View.VISIBLE
                    binding.ivTiltBottomLandscape.visibility = View.GONE
                    binding.ivTiltTopLandscape.setColorFilter(primaryColor)
                    binding.ivTiltBottomLandscape.setColorFilter(primaryColor)
                    binding.tvTiltLandscape.setTextColor(primaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.RED)
                }
                val tiltArrowsPrimaryWhenTrueCallbackForTiltGroup = fun() {
                    binding.ivTiltTopLandscape.visibility = View.GONE
                    binding.ivTiltBottomLandscape.visibility = View.VISIBLE
                    binding.ivTiltTopLandscape.setColorFilter(primaryColor)
                    binding.ivTiltBottomLandscape.setColorFilter(primaryColor)
                    binding.tvTiltLandscape.setTextColor(primaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.RED)
                }
                // Shows both arrows in bothColor and paints the level line Color.GREEN, the only
                // green case in this branch.
                val tiltArrowsPrimaryWhenNullCallbackForTiltGroup = fun() {
                    binding.ivTiltTopLandscape.visibility = View.VISIBLE
                    binding.ivTiltBottomLandscape.visibility = View.VISIBLE
                    binding.ivTiltTopLandscape.setColorFilter(bothColor)
                    binding.ivTiltBottomLandscape.setColorFilter(bothColor)
                    binding.tvTiltLandscape.setTextColor(bothColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.GREEN)
                }

                // Dispatch runs before the label update, so the text colour set by the invoked
                // callback is already in place when applyLabelText is called.
                SwipeAngleHelper.dispatchSwipeDirection(
                    tiltDeg,
                    pointsUpCallback = tiltArrowsPrimaryWhenFalseCallbackForTiltGroup,
                    pointsDownCallback = tiltArrowsPrimaryWhenTrueCallbackForTiltGroup,
                    nullCallback = tiltArrowsPrimaryWhenNullCallbackForTiltGroup
                )
                DialogUtils.applyLabelText(
                    binding.tvTiltLandscape,
                    tiltDeg.toString(),
                    textColorRes
                )
            } else { // tilt arrows secondary

                // Laid out like the primary tilt callbacks, but every case, including both-arrows,
                // uses secondaryColor; the red and green level-line colours stay the same.
                val tiltArrowsSecondaryWhenFalseCallbackForTiltGroup = fun() {
                    binding.ivTiltTopLandscape.visibility = View.VISIBLE
                    binding.ivTiltBottomLandscape.visibility = View.GONE
                    binding.ivTiltTopLandscape.setColorFilter(secondaryColor)
                    binding.ivTiltBottomLandscape.setColorFilter(secondaryColor)
                    binding.tvTiltLandscape.setTextColor(secondaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.RED)
                }
                val tiltArrowsSecondaryWhenTrueCallbackForTiltGroup = fun() {
                    binding.ivTiltTopLandscape.visibility = View.GONE
                    binding.ivTiltBottomLandscape.visibility = View.VISIBLE
                    binding.ivTiltTopLandscape.setColorFilter(secondaryColor)
                    binding.ivTiltBottomLandscape.setColorFilter(secondaryColor)
                    binding.tvTiltLandscape.setTextColor(secondaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.RED)
                }
                // Both arrows keep secondaryColor here, yet the level line still turns green, as
                // in the primary branch.
                val tiltArrowsSecondaryWhenNullCallbackForTiltGroup = fun() {
                    binding.ivTiltTopLandscape.visibility = View.VISIBLE
                    binding.ivTiltBottomLandscape.visibility = View.VISIBLE
                    binding.ivTiltTopLandscape.setColorFilter(secondaryColor)
                    binding.ivTiltBottomLandscape.setColorFilter(secondaryColor)
                    binding.tvTiltLandscape.setTextColor(secondaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.GREEN)
                }

                // Same order as the primary branch: dispatch first, then the label.
                SwipeAngleHelper.dispatchSwipeDirection(
                    tiltDeg,
                    pointsUpCallback = tiltArrowsSecondaryWhenFalseCallbackForTiltGroup,
                    pointsDownCallback = tiltArrowsSecondaryWhenTrueCallbackForTiltGroup,
                    nullCallback = tiltArrowsSecondaryWhenNullCallbackForTiltGroup
                )
                DialogUtils.applyLabelText(
                    binding.tvTiltLandscape,
                    tiltDeg.toString(),
                    textColorRes
                )
            }


        } else { // portrait mode
            binding.rollCrosshair.rotation = 90f // align crosshair with view
            // Only the portrait motion group has its visibility set in this branch.
            binding.motionPortraitGroup.visibility = View.VISIBLE
            val params = binding.vCrosshairLevel.layoutParams as ConstraintLayout.LayoutParams
            params.horizontalBias = 0.5f
            // Tilt moves the level line vertically here; vertical bias grows toward the bottom, so
            // tilt 30 gives about 0.667, below centre.
            params.verticalBias = 0.5f + tiltDeg / 180f
            // Half the horizontal crosshair's layout width, by integer division, with a 1 dp
            // height below: the landscape sizes swapped.
            params.width = binding.horizontalCrosshair.layoutParams.width / 2
            params.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                binding.root.context.resources.displayMetrics
            ).toInt()
            // Reassigned for the same reason as in landscape: it triggers the layout pass.
            binding.vCrosshairLevel.layoutParams = params

            // Same three roll callbacks as in landscape, applied to the portrait arrows and label.
            if (useRollPrimary) { // roll arrows primary

                val rollArrowsPrimaryWhenFalseCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopPortrait.visibility = View.VISIBLE
                        binding.ivRollBottomPortrait.visibility = View.GONE
                        binding.ivRollTopPortrait.setColorFilter(primaryColor)
                        binding.ivRollBottomPortrait.setColorFilter(primaryColor)
                        binding.tvRollPortrait.setTextColor(primaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollPortrait,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                val rollArrowsPrimaryWhenTrueCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopPortrait.visibility = View.GONE
                        binding.ivRollBottomPortrait.visibility = View.VISIBLE
                        binding.ivRollTopPortrait.setColorFilter(primaryColor)
                        binding.ivRollBottomPortrait.setColorFilter(primaryColor)
                        binding.tvRollPortrait.setTextColor(primaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollPortrait,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                val rollArrowsPrimaryWhenNullCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopPortrait.visibility = View.VISIBLE
                        binding.ivRollBottomPortrait.visibility = View.VISIBLE
                        binding.ivRollTopPortrait.setColorFilter(bothColor)
                        binding.ivRollBottomPortrait.setColorFilter(bothColor)
                        binding.tvRollPortrait.setTextColor(bothColor)
                        binding.rollCrosshair.setBothVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollPortrait,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                SwipeAngleHelper.dispatchNormalizedSwipeDirection(
                    rollDeg,
                    points0Callback = rollArrowsPrimaryWhenFalseCallbackForRollGroup,
                    points180Callback = rollArrowsPrimaryWhenTrueCallbackForRollGroup,
                    nullCallback = rollArrowsPrimaryWhenNullCallbackForRollGroup
                )
            } else { // roll arrows secondary

                // Set once before dispatch because the secondary 0-direction callback below
                // changes only tints and label, not visibility. It depends on these two lines to
                // show the top arrow, while the other two callbacks overwrite them.
                binding.ivRollTopPortrait.visibility = View.VISIBLE
                binding.ivRollBottomPortrait.visibility = View.GONE

                // Leaves visibility to the two assignments above.
                val rollArrowsSecondaryWhenFalseCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopPortrait.setColorFilter(secondaryColor)
                        binding.ivRollBottomPortrait.setColorFilter(secondaryColor)
                        binding.tvRollPortrait.setTextColor(secondaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollPortrait,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                // Shows only the bottom arrow, replacing the visibility set before dispatch.
                val rollArrowsSecondaryWhenTrueCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopPortrait.visibility = View.GONE
                        binding.ivRollBottomPortrait.visibility = View.VISIBLE
                        binding.ivRollTopPortrait.setColorFilter(secondaryColor)
                        binding.ivRollBottomPortrait.setColorFilter(secondaryColor)
                        binding.tvRollPortrait.setTextColor(secondaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollPortrait,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                // Shows both arrows in secondaryColor, matching the landscape secondary case.
                val rollArrowsSecondaryWhenNullCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.ivRollTopPortrait.visibility = View.VISIBLE
                        binding.ivRollBottomPortrait.visibility = View.VISIBLE
                        binding.ivRollTopPortrait.setColorFilter(secondaryColor)
                        binding.ivRollBottomPortrait.setColorFilter(secondaryColor)
                        binding.tvRollPortrait.setTextColor(secondaryColor)
                        binding.rollCrosshair.setBothVisibleState()
                        DialogUtils.applyLabelText(
                            binding.tvRollPortrait,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                SwipeAngleHelper.dispatchNormalizedSwipeDirection(
                    rollDeg,
                    points0Callback = rollArrowsSecondaryWhenFalseCallbackForRollGroup,
                    points180Callback = rollArrowsSecondaryWhenTrueCallbackForRollGroup,
                    nullCallback = rollArrowsSecondaryWhenNullCallbackForRollGroup
                )
            }

            // Same tilt rules as in landscape, on the portrait arrows and label. The level line is
            // the same view in both modes, so its red or green comes from whichever branch ran.
            if (useTiltPrimary) { // tilt arrows primary

                val tiltArrowsPrimaryWhenFalseCallbackForTiltGroup = fun() {
                    binding.ivTiltTopPortrait.visibility = View.VISIBLE
                    binding.ivTiltBottomPortrait.visibility = View.GONE
                    binding.ivTiltTopPortrait.setColorFilter(primaryColor)
                    binding.ivTiltBottomPortrait.setColorFilter(primaryColor)
                    binding.tvTiltPortrait.setTextColor(primaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.RED)
                }
                val tiltArrowsPrimaryWhenTrueCallbackForTiltGroup = fun() {
                    binding.ivTiltTopPortrait.visibility = View.GONE
                    binding.ivTiltBottomPortrait.visibility = View.VISIBLE
                    binding.ivTiltTopPortrait.setColorFilter(primaryColor)
                    binding.ivTiltBottomPortrait.setColorFilter(primaryColor)
                    binding.tvTiltPortrait.setTextColor(primaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.RED)
                }
                val tiltArrowsPrimaryWhenNullCallbackForTiltGroup = fun() {
                    binding.ivTiltTopPortrait.visibility = View.VISIBLE
                    binding.ivTiltBottomPortrait.visibility = View.VISIBLE
                    binding.ivTiltTopPortrait.setColorFilter(bothColor)
                    binding.ivTiltBottomPortrait.setColorFilter(bothColor)
                    binding.tvTiltPortrait.setTextColor(bothColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.GREEN)
                }
                // Dispatch before the label, as in landscape, so the callback's text colour is set
                // first.
                SwipeAngleHelper.dispatchSwipeDirection(
                    tiltDeg,
                    pointsUpCallback = tiltArrowsPrimaryWhenFalseCallbackForTiltGroup,
                    pointsDownCallback = tiltArrowsPrimaryWhenTrueCallbackForTiltGroup,
                    nullCallback = tiltArrowsPrimaryWhenNullCallbackForTiltGroup
                )
                DialogUtils.applyLabelText(
                    binding.tvTiltPortrait,
                    tiltDeg.toString(),
                    textColorRes
                )
            } else { // tilt arrows secondary

                val tiltArrowsSecondaryWhenFalseCallbackForTiltGroup = fun() {
                    binding.ivTiltTopPortrait.visibility = View.VISIBLE
                    binding.ivTiltBottomPortrait.visibility = View.GONE
                    binding.ivTiltTopPortrait.setColorFilter(secondaryColor)
                    binding.ivTiltBottomPortrait.setColorFilter(secondaryColor)
                    binding.tvTiltPortrait.setTextColor(secondaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.RED)
                }
                val tiltArrowsSecondaryWhenTrueCallbackForTiltGroup = fun() {
                    binding.ivTiltTopPortrait.visibility = View.GONE
                    binding.ivTiltBottomPortrait.visibility = View.VISIBLE
                    binding.ivTiltTopPortrait.setColorFilter(secondaryColor)
                    binding.ivTiltBottomPortrait.setColorFilter(secondaryColor)
                    binding.tvTiltPortrait.setTextColor(secondaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.RED)
                }
                val tiltArrowsSecondaryWhenNullCallbackForTiltGroup = fun() {
                    binding.ivTiltTopPortrait.visibility = View.VISIBLE
                    binding.ivTiltBottomPortrait.visibility = View.VISIBLE
                    binding.ivTiltTopPortrait.setColorFilter(secondaryColor)
                    binding.ivTiltBottomPortrait.setColorFilter(secondaryColor)
                    binding.tvTiltPortrait.setTextColor(secondaryColor)
                    binding.vCrosshairLevel.setBackgroundColor(Color.GREEN)
                }
                // Dispatch and then label, in the same order as the other tilt branches.
                SwipeAngleHelper.dispatchSwipeDirection(
                    tiltDeg,
                    pointsUpCallback = tiltArrowsSecondaryWhenFalseCallbackForTiltGroup,
                    pointsDownCallback = tiltArrowsSecondaryWhenTrueCallbackForTiltGroup,
                    nullCallback = tiltArrowsSecondaryWhenNullCallbackForTiltGroup
                )
                DialogUtils.applyLabelText(
                    binding.tvTiltPortrait,
                    tiltDeg.toString(),
                    textColorRes
                )
            }
        }

        // Independent of orientation: both background crosshair lines always take the same colour,
        // either primary or secondary.
        if (useBackgroundPrimary) { // background crosshair primary
            binding.verticalCrosshair.setBackgroundColor(primaryColor)
            binding.horizontalCrosshair.setBackgroundColor(primaryColor)
        } else { // background crosshair secondary
            binding.verticalCrosshair.setBackgroundColor(secondaryColor)
            binding.horizontalCrosshair.setBackgroundColor(secondaryColor)
        }

        // Runs last, after either orientation branch; a roll of 10 degrees passes -10 degrees.
        binding.rollCrosshair.setRollAngle(-rollDeg) // counter-rotate by the roll angle
    }
}

// The binding and SwipeAngleHelper name these parts differently; these map the names used above
// onto theirs.
private val CameraFragmentBinding.vCrosshairLevel get() = levelCrosshair
/**
 * These getters have no backing field, so each access returns the binding's own view and nothing
 * is cached.
 */
private val CameraFragmentBinding.ivRollTopLandscape get() = rollTopLandscape
private val CameraFragmentBinding.ivRollBottomLandscape get() = rollBottomLandscape
private val CameraFragmentBinding.ivRollTopPortrait get() = rollTopPortrait
private val CameraFragmentBinding.ivRollBottomPortrait get() = rollBottomPortrait
private val CameraFragmentBinding.ivTiltTopLandscape get() = tiltTopLandscape
private val CameraFragmentBinding.ivTiltBottomLandscape get() = tiltBottomLandscape
private val CameraFragmentBinding.ivTiltTopPortrait get() = tiltTopPortrait
private val CameraFragmentBinding.ivTiltBottomPortrait get() = tiltBottomPortrait
private val CameraFragmentBinding.tvRollLandscape get() = rollLandscapeText
private val CameraFragmentBinding.tvRollPortrait get() = rollPortraitText
private val CameraFragmentBinding.tvTiltLandscape get() = tiltLandscapeText
private val CameraFragmentBinding.tvTiltPortrait get() = tiltPortraitText

/**
 * These parameter names are the ones the calls above use as named arguments; the body forwards all
 * four arguments, in the same order, to dispatchNormalizedSwipeDirection.
 */
private fun SwipeAngleHelper.dispatchNormalizedSwipeDirection(
    angle: Float, points0Callback: (Float) -> Unit, points180Callback: (Float) -> Unit,
    nullCallback: (Float) -> Unit
) = dispatchNormalizedSwipeDirection(angle, points0Callback, points180Callback, nullCallback)

/**
 * Same forwarding for tilt, where the callbacks take no argument.
 */
private fun SwipeAngleHelper.dispatchSwipeDirection(
    angle: Float, pointsUpCallback: () -> Unit, pointsDownCallback: () -> Unit, nullCallback: () -> Unit
) = dispatchSwipeDirection(angle, pointsUpCallback, pointsDownCallback, nullCallback)
