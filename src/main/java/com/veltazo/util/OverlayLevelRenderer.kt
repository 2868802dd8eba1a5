package com.veltazo.util

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.CameraFragmentBinding
import overlay.OverlayPrefs

/**
 * Holds no state; each call rewrites the overlay views in binding from the angles passed in.
 * Nothing carries over between calls except what the views themselves keep.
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
        // When tilt/roll is disabled, the method returns before touching any view. The overlay
        // then keeps whatever visibility, colors and text the last enabled call left behind.
        if (!overlayPrefsStorage.isTiltRollEnabled)
            return

        // orientationAngles must hold at least three values, read as azimuth, tilt and roll in
        // degrees. A shorter array throws ArrayIndexOutOfBoundsException on these reads.
        val azimuthDeg = orientationAngles[0]
        val tiltDeg = orientationAngles[1]
        val rollDeg = orientationAngles[2]
        // Read once per call and shared by every roll and tilt label set below.
        val textColorRes = overlayPrefsStorage.textColorRes

        // The two branches mirror each other. Landscape moves the level line sideways and drives
        // the *Landscape views; portrait moves it vertically and drives the *Portrait views.
        if (isLandscape) {
            // landscape mode
            binding.motionLandscapeGroup.visibility = View.VISIBLE
            // Landscape keeps the roll crosshair unrotated, while portrait turns it by 90°.
            binding.rollCrosshair.rotation = 0f // align crosshair with view
            val params = binding.levelCrosshair.layoutParams as ConstraintLayout.LayoutParams
            val correctedTilt = tiltDeg
            // Maps tilt onto ConstraintLayout's 0..1 bias range. 0° centres the line, 45° gives
            // 0.75, -90° gives 0.0 and 90° gives 1.0.
            params.horizontalBias = 0.5f + correctedTilt / 180f
            params.verticalBias = 0.5f
            // The level line is 1dp thick, converted to pixels. toInt() truncates, so at density
            // 2.75 the line is 2 px wide.
            params.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                binding.root.context.resources.displayMetrics
            ).toInt()
            // Half of verticalCrosshair's layout height. This assumes that height is a fixed pixel
            // size, since MATCH_PARENT and WRAP_CONTENT are negative constants rather than sizes.
            params.height = binding.verticalCrosshair.layoutParams.height / 2
            // Assigning layoutParams back requests a new layout. Changing the fields alone would
            // not move the line on screen.
            binding.levelCrosshair.layoutParams = params
            // Each roll branch builds three callbacks and lets dispatchNormalizedSwipeDirection
            // pick one from rollDeg. The chosen callback receives the normalized roll, and that
            // value, not rollDeg, is what the roll label shows.
            if (useRollPrimary) { // roll arrows primary
                // points0 case: only the top arrow is shown, and the roll crosshair goes to its
                // single-visible state.
                val rollArrowsPrimaryWhenFalseCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopLandscape.visibility = View.VISIBLE
                        binding.rollBottomLandscape.visibility = View.GONE
                        binding.rollTopLandscape.setColorFilter(primaryColor)
                        binding.rollBottomLandscape.setColorFilter(primaryColor)
                        binding.rollLandscapeText.setTextColor(primaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollLandscapeText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                // points180 case: the mirror of the points0 case, showing only the bottom arrow.
                val rollArrowsPrimaryWhenTrueCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopLandscape.visibility = View.GONE
                        binding.rollBottomLandscape.visibility = View.VISIBLE
                        binding.rollTopLandscape.setColorFilter(primaryColor)
                        binding.rollBottomLandscape.setColorFilter(primaryColor)
                        binding.rollLandscapeText.setTextColor(primaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollLandscapeText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                // Null case: both arrows are shown in bothColor, and the roll crosshair switches
                // to its both-visible state.
                val rollArrowsPrimaryWhenNullCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopLandscape.visibility = View.VISIBLE
                        binding.rollBottomLandscape.visibility = View.VISIBLE
                        binding.rollTopLandscape.setColorFilter(bothColor)
                        binding.rollBottomLandscape.setColorFilter(bothColor)
                        binding.rollLandscapeText.setTextColor(bothColor)
                        binding.rollCrosshair.setBothVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollLandscapeText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }

                SwipeAngleHelper.dispatchNormalizedSwipeDirection(
                    rollDeg,
                    toTop = rollArrowsPrimaryWhenFalseCallbackForRollGroup,
                    toBottom = rollArrowsPrimaryWhenTrueCallbackForRollGroup,
                    toMiddle = rollArrowsPrimaryWhenNullCallbackForRollGroup
                )

            } else { // roll arrows secondary
                // In secondary mode all three cases use secondaryColor, the null case included.
                // bothColor appears only when the group is primary.
                val rollArrowsSecondaryWhenFalseCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopLandscape.visibility = View.VISIBLE
                        binding.rollBottomLandscape.visibility = View.GONE
                        binding.rollTopLandscape.setColorFilter(secondaryColor)
                        binding.rollBottomLandscape.setColorFilter(secondaryColor)
                        binding.rollLandscapeText.setTextColor(secondaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollLandscapeText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                val rollArrowsSecondaryWhenTrueCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopLandscape.visibility = View.GONE
                        binding.rollBottomLandscape.visibility = View.VISIBLE
                        binding.rollTopLandscape.setColorFilter(secondaryColor)
                        binding.rollBottomLandscape.setColorFilter(secondaryColor)
                        binding.rollLandscapeText.setTextColor(secondaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollLandscapeText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                val rollArrowsSecondaryWhenNullCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopLandscape.visibility = View.VISIBLE
                        binding.rollBottomLandscape.visibility = View.VISIBLE
                        binding.rollTopLandscape.setColorFilter(secondaryColor)
                        binding.rollBottomLandscape.setColorFilter(secondaryColor)
                        binding.rollLandscapeText.setTextColor(secondaryColor)
                        binding.rollCrosshair.setBothVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollLandscapeText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }

                SwipeAngleHelper.dispatchNormalizedSwipeDirection(
                    rollDeg,
                    toTop = rollArrowsSecondaryWhenFalseCallbackForRollGroup,
                    toBottom = rollArrowsSecondaryWhenTrueCallbackForRollGroup,
                    toMiddle = rollArrowsSecondaryWhenNullCallbackForRollGroup
                )
            }

            // Tilt callbacks take no argument, so the tilt label below shows the raw tiltDeg,
            // unlike roll. The level line turns red in the up and down cases and green in the null
            // case.
            if (useTiltPrimary) { // tilt arrows primary

                val tiltArrowsPrimaryWhenFalseCallbackForTiltGroup = fun() {
                    binding.tiltTopLandscape.visibility = View.VISIBLE
                    binding.tiltBottomLandscape.visibility = View.GONE
                    binding.tiltTopLandscape.setColorFilter(primaryColor)
                    binding.tiltBottomLandscape.setColorFilter(primaryColor)
                    binding.tiltLandscapeText.setTextColor(primaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.RED)
                }
                val tiltArrowsPrimaryWhenTrueCallbackForTiltGroup = fun() {
                    binding.tiltTopLandscape.visibility = View.GONE
                    binding.tiltBottomLandscape.visibility = View.VISIBLE
                    binding.tiltTopLandscape.setColorFilter(primaryColor)
                    binding.tiltBottomLandscape.setColorFilter(primaryColor)
                    binding.tiltLandscapeText.setTextColor(primaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.RED)
                }
                val tiltArrowsPrimaryWhenNullCallbackForTiltGroup = fun() {
                    binding.tiltTopLandscape.visibility = View.VISIBLE
                    binding.tiltBottomLandscape.visibility = View.VISIBLE
                    binding.tiltTopLandscape.setColorFilter(bothColor)
                    binding.tiltBottomLandscape.setColorFilter(bothColor)
                    binding.tiltLandscapeText.setTextColor(bothColor)
                    binding.levelCrosshair.setBackgroundColor(Color.GREEN)
                }

                SwipeAngleHelper.dispatchSwipeDirection(
                    tiltDeg,
                    toTop = tiltArrowsPrimaryWhenFalseCallbackForTiltGroup,
                    toBottom = tiltArrowsPrimaryWhenTrueCallbackForTiltGroup,
                    toMiddle = tiltArrowsPrimaryWhenNullCallbackForTiltGroup
                )
                // Set once after the dispatch, whichever callback ran.
                DialogUtils.applyLabelText(
                    binding.tiltLandscapeText,
                    tiltDeg.toString(),
                    textColorRes
                )
            } else { // tilt arrows secondary

                val tiltArrowsSecondaryWhenFalseCallbackForTiltGroup = fun() {
                    binding.tiltTopLandscape.visibility = View.VISIBLE
                    binding.tiltBottomLandscape.visibility = View.GONE
                    binding.tiltTopLandscape.setColorFilter(secondaryColor)
                    binding.tiltBottomLandscape.setColorFilter(secondaryColor)
                    binding.tiltLandscapeText.setTextColor(secondaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.RED)
                }
                val tiltArrowsSecondaryWhenTrueCallbackForTiltGroup = fun() {
                    binding.tiltTopLandscape.visibility = View.GONE
                    binding.tiltBottomLandscape.visibility = View.VISIBLE
                    binding.tiltTopLandscape.setColorFilter(secondaryColor)
                    binding.tiltBottomLandscape.setColorFilter(secondaryColor)
                    binding.tiltLandscapeText.setTextColor(secondaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.RED)
                }
                val tiltArrowsSecondaryWhenNullCallbackForTiltGroup = fun() {
                    binding.tiltTopLandscape.visibility = View.VISIBLE
                    binding.tiltBottomLandscape.visibility = View.VISIBLE
                    binding.tiltTopLandscape.setColorFilter(secondaryColor)
                    binding.tiltBottomLandscape.setColorFilter(secondaryColor)
                    binding.tiltLandscapeText.setTextColor(secondaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.GREEN)
                }

                SwipeAngleHelper.dispatchSwipeDirection(
                    tiltDeg,
                    toTop = tiltArrowsSecondaryWhenFalseCallbackForTiltGroup,
                    toBottom = tiltArrowsSecondaryWhenTrueCallbackForTiltGroup,
                    toMiddle = tiltArrowsSecondaryWhenNullCallbackForTiltGroup
                )
                DialogUtils.applyLabelText(
                    binding.tiltLandscapeText,
                    tiltDeg.toString(),
                    textColorRes
                )
            }


        } else { // portrait mode
            // Portrait turns the roll crosshair by 90°, where landscape leaves it at 0°.
            binding.rollCrosshair.rotation = 90f // align crosshair with view
            binding.motionPortraitGroup.visibility = View.VISIBLE
            val params = binding.levelCrosshair.layoutParams as ConstraintLayout.LayoutParams
            params.horizontalBias = 0.5f
            // Same mapping as landscape, but on the vertical axis. Tilt 30° gives 0.5 + 30/180 ≈
            // 0.667, below centre; -90° reaches the top and 90° the bottom.
            params.verticalBias = 0.5f + tiltDeg / 180f
            // Half of horizontalCrosshair's layout width, under the same fixed-pixel-size
            // assumption as the landscape height.
            params.width = binding.horizontalCrosshair.layoutParams.width / 2
            // The line is 1dp high here, truncated to whole pixels as in landscape.
            params.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                binding.root.context.resources.displayMetrics
            ).toInt()
            // Reassigning layoutParams is what triggers the relayout that moves the line.
            binding.levelCrosshair.layoutParams = params

            if (useRollPrimary) { // roll arrows primary

                val rollArrowsPrimaryWhenFalseCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopPortrait.visibility = View.VISIBLE
                        binding.rollBottomPortrait.visibility = View.GONE
                        binding.rollTopPortrait.setColorFilter(primaryColor)
                        binding.rollBottomPortrait.setColorFilter(primaryColor)
                        binding.rollPortraitText.setTextColor(primaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollPortraitText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                val rollArrowsPrimaryWhenTrueCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopPortrait.visibility = View.GONE
                        binding.rollBottomPortrait.visibility = View.VISIBLE
                        binding.rollTopPortrait.setColorFilter(primaryColor)
                        binding.rollBottomPortrait.setColorFilter(primaryColor)
                        binding.rollPortraitText.setTextColor(primaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollPortraitText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                val rollArrowsPrimaryWhenNullCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopPortrait.visibility = View.VISIBLE
                        binding.rollBottomPortrait.visibility = View.VISIBLE
                        binding.rollTopPortrait.setColorFilter(bothColor)
                        binding.rollBottomPortrait.setColorFilter(bothColor)
                        binding.rollPortraitText.setTextColor(bothColor)
                        binding.rollCrosshair.setBothVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollPortraitText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                // Same three-way dispatch as landscape, targeting the portrait roll views.
                SwipeAngleHelper.dispatchNormalizedSwipeDirection(
                    rollDeg,
                    toTop = rollArrowsPrimaryWhenFalseCallbackForRollGroup,
                    toBottom = rollArrowsPrimaryWhenTrueCallbackForRollGroup,
                    toMiddle = rollArrowsPrimaryWhenNullCallbackForRollGroup
                )
            } else { // roll arrows secondary

                // The points0 callback in this branch sets no visibility, so it relies on this
                // preset of top visible and bottom gone. The other two callbacks override it.
                // Without these lines, the points0 case would keep whichever arrows the previous
                // call left visible.
                binding.rollTopPortrait.visibility = View.VISIBLE
                binding.rollBottomPortrait.visibility = View.GONE

                val rollArrowsSecondaryWhenFalseCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopPortrait.setColorFilter(secondaryColor)
                        binding.rollBottomPortrait.setColorFilter(secondaryColor)
                        binding.rollPortraitText.setTextColor(secondaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollPortraitText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                val rollArrowsSecondaryWhenTrueCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopPortrait.visibility = View.GONE
                        binding.rollBottomPortrait.visibility = View.VISIBLE
                        binding.rollTopPortrait.setColorFilter(secondaryColor)
                        binding.rollBottomPortrait.setColorFilter(secondaryColor)
                        binding.rollPortraitText.setTextColor(secondaryColor)
                        binding.rollCrosshair.setSingleVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollPortraitText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                // As in landscape secondary mode, the null case uses secondaryColor rather than
                // bothColor.
                val rollArrowsSecondaryWhenNullCallbackForRollGroup =
                    fun(normalizedRollForAnimation: Float) {
                        binding.rollTopPortrait.visibility = View.VISIBLE
                        binding.rollBottomPortrait.visibility = View.VISIBLE
                        binding.rollTopPortrait.setColorFilter(secondaryColor)
                        binding.rollBottomPortrait.setColorFilter(secondaryColor)
                        binding.rollPortraitText.setTextColor(secondaryColor)
                        binding.rollCrosshair.setBothVisibleState()
                        DialogUtils.applyLabelText(
                            binding.rollPortraitText,
                            normalizedRollForAnimation.toString(),
                            textColorRes
                        )
                    }
                SwipeAngleHelper.dispatchNormalizedSwipeDirection(
                    rollDeg,
                    toTop = rollArrowsSecondaryWhenFalseCallbackForRollGroup,
                    toBottom = rollArrowsSecondaryWhenTrueCallbackForRollGroup,
                    toMiddle = rollArrowsSecondaryWhenNullCallbackForRollGroup
                )
            }

            // Tilt handling matches landscape, but drives the portrait arrows and label. The level
            // line is again red for up and down, and green for null.
            if (useTiltPrimary) { // tilt arrows primary

                val tiltArrowsPrimaryWhenFalseCallbackForTiltGroup = fun() {
                    binding.tiltTopPortrait.visibility = View.VISIBLE
                    binding.tiltBottomPortrait.visibility = View.GONE
                    binding.tiltTopPortrait.setColorFilter(primaryColor)
                    binding.tiltBottomPortrait.setColorFilter(primaryColor)
                    binding.tiltPortraitText.setTextColor(primaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.RED)
                }
                val tiltArrowsPrimaryWhenTrueCallbackForTiltGroup = fun() {
                    binding.tiltTopPortrait.visibility = View.GONE
                    binding.tiltBottomPortrait.visibility = View.VISIBLE
                    binding.tiltTopPortrait.setColorFilter(primaryColor)
                    binding.tiltBottomPortrait.setColorFilter(primaryColor)
                    binding.tiltPortraitText.setTextColor(primaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.RED)
                }
                val tiltArrowsPrimaryWhenNullCallbackForTiltGroup = fun() {
                    binding.tiltTopPortrait.visibility = View.VISIBLE
                    binding.tiltBottomPortrait.visibility = View.VISIBLE
                    binding.tiltTopPortrait.setColorFilter(bothColor)
                    binding.tiltBottomPortrait.setColorFilter(bothColor)
                    binding.tiltPortraitText.setTextColor(bothColor)
                    binding.levelCrosshair.setBackgroundColor(Color.GREEN)
                }
                SwipeAngleHelper.dispatchSwipeDirection(
                    tiltDeg,
                    toTop = tiltArrowsPrimaryWhenFalseCallbackForTiltGroup,
                    toBottom = tiltArrowsPrimaryWhenTrueCallbackForTiltGroup,
                    toMiddle = tiltArrowsPrimaryWhenNullCallbackForTiltGroup
                )
                DialogUtils.applyLabelText(
                    binding.tiltPortraitText,
                    tiltDeg.toString(),
                    textColorRes
                )
            } else { // tilt arrows secondary

                val tiltArrowsSecondaryWhenFalseCallbackForTiltGroup = fun() {
                    binding.tiltTopPortrait.visibility = View.VISIBLE
                    binding.tiltBottomPortrait.visibility = View.GONE
                    binding.tiltTopPortrait.setColorFilter(secondaryColor)
                    binding.tiltBottomPortrait.setColorFilter(secondaryColor)
                    binding.tiltPortraitText.setTextColor(secondaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.RED)
                }
                val tiltArrowsSecondaryWhenTrueCallbackForTiltGroup = fun() {
                    binding.tiltTopPortrait.visibility = View.GONE
                    binding.tiltBottomPortrait.visibility = View.VISIBLE
                    binding.tiltTopPortrait.setColorFilter(secondaryColor)
                    binding.tiltBottomPortrait.setColorFilter(secondaryColor)
                    binding.tiltPortraitText.setTextColor(secondaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.RED)
                }
                val tiltArrowsSecondaryWhenNullCallbackForTiltGroup = fun() {
                    binding.tiltTopPortrait.visibility = View.VISIBLE
                    binding.tiltBottomPortrait.visibility = View.VISIBLE
                    binding.tiltTopPortrait.setColorFilter(secondaryColor)
                    binding.tiltBottomPortrait.setColorFilter(secondaryColor)
                    binding.tiltPortraitText.setTextColor(secondaryColor)
                    binding.levelCrosshair.setBackgroundColor(Color.GREEN)
                }
                SwipeAngleHelper.dispatchSwipeDirection(
                    tiltDeg,
                    toTop = tiltArrowsSecondaryWhenFalseCallbackForTiltGroup,
                    toBottom = tiltArrowsSecondaryWhenTrueCallbackForTiltGroup,
                    toMiddle = tiltArrowsSecondaryWhenNullCallbackForTiltGroup
                )
                DialogUtils.applyLabelText(
                    binding.tiltPortraitText,
                    tiltDeg.toString(),
                    textColorRes
                )
            }
        }

        // Applied in both orientations, after the arrow groups, and independent of useRollPrimary
        // and useTiltPrimary.
        if (useBackgroundPrimary) { // background crosshair primary
            binding.verticalCrosshair.setBackgroundColor(primaryColor)
            binding.horizontalCrosshair.setBackgroundColor(primaryColor)
        } else { // background crosshair secondary
            binding.verticalCrosshair.setBackgroundColor(secondaryColor)
            binding.horizontalCrosshair.setBackgroundColor(secondaryColor)
        }

        // Runs on every enabled call in both orientations. For example, a roll of 12° is passed as
        // -12°.
        binding.rollCrosshair.setRollAngle(-rollDeg) // counter-rotate by the roll angle
    }
}
