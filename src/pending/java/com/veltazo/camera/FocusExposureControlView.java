/*
 * A LinearLayout that holds an exposure compensation slider for a CameraX camera and hides itself
 * after a pause in use. setup must be called with the camera first: it loads the camera's exposure
 * range into the slider and the min and max fields, and attaches a change listener. Applying a
 * slider value sets the camera's compensation index and restarts a three-second hide timer. The
 * step methods move the slider by exposureStep within the stored range.
 */
package com.veltazo.camera;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.camera.core.Camera;
import androidx.camera.core.ExposureState;

import com.google.android.material.slider.Slider;
import com.veltazo.R;
import com.veltazo.cameraUtils.InfiniteViewPager;

import databinding.ExposureControlBinding;

import exposure.ExposureUtils;

import ui.VisibilityHelper;

public final class FocusExposureControlView extends LinearLayout {
    private final ExposureControlBinding binding;
    private Handler handler;
    private Runnable hideRunnable;
    /**
     * These stay 0 until setup runs, so increaseExposure and decreaseExposure clamp every value to
     * 0 before then.
     */
    private float minExposure;
    private float maxExposure;
    private float exposureStep;

    /**
     * Public wrapper around applyExposure, so code outside the class can apply a slider value to
     * the camera.
     */
    public static void handleExposureChange(Camera camera, FocusExposureControlView view, Slider slider, float value, boolean fromUser) {
        applyExposure(camera, view, slider, value, fromUser);
    }

    private final void configureSlider(Slider slider, Camera camera) {
        ExposureState exposureState = camera.getCameraInfo().getExposureState();
        // The slider starts at the camera's current index, and its bounds are the integer ends of
        // the compensation range; the same bounds are kept for the step methods.
        slider.setValue((float)exposureState.getExposureCompensationIndex());
        slider.setValueFrom((float)((Number)exposureState.getExposureCompensationRange().getLower()).intValue());
        slider.setValueTo((float)((Number)exposureState.getExposureCompensationRange().getUpper()).intValue());
        this.minExposure = (float)((Number)exposureState.getExposureCompensationRange().getLower()).intValue();
        this.maxExposure = (float)((Number)exposureState.getExposureCompensationRange().getUpper()).intValue();
        slider.addOnChangeListener(new ExposureChangeListener(camera, this));
    }

    private static final void applyExposure(Camera camera, FocusExposureControlView view, Slider slider, float value, boolean fromUser) {
        // ExposureUtils.toExposureIndex turns the slider's float into the index the camera control
        // takes; every applied change also postpones hiding.
        camera.getCameraControl().setExposureCompensationIndex(ExposureUtils.toExposureIndex(value));
        view.restartHideTimer();
    }

    public final void rotateIcon(float degrees) {
        this.binding.getRoot().setRotation(degrees);
    }

    public final void decreaseExposure() {
        // Example with range -2 to 2 and step 1: from -1 this sets -2, and from -2 the computed -3
        // is clamped back to -2.
        float newValue = this.binding.exposure.getValue() - this.exposureStep;
        if (newValue < this.minExposure) {
            this.binding.exposure.setValue(this.minExposure);
        } else {
            this.binding.exposure.setValue(newValue);
        }

    }

    public final void increaseExposure() {
        float newValue = this.binding.exposure.getValue() + this.exposureStep;
        if (newValue > this.maxExposure) {
            this.binding.exposure.setValue(this.maxExposure);
        } else {
            this.binding.exposure.setValue(newValue);
        }

    }

    public final ExposureControlBinding getBinding() {
        return this.binding;
    }

    // Hides the control and re-enables paging 3 seconds after the last interaction
    public final void restartHideTimer() {
        // The first call only creates the runnable and recurses, so posting happens in this
        // branch. Removing pending callbacks first keeps at most one hide pending, timed from the
        // latest interaction.
        Runnable runnable = this.hideRunnable;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
            this.handler.postDelayed(this.hideRunnable, 3000L);
        } else {
            FocusExposureControlView controlView = this;
            this.hideRunnable = new Runnable() {
                public final void run() {
                    // Lets the pager scroll again through InfiniteViewPager's static setter, then
                    // hides this view.
                    InfiniteViewPager.setCanScroll(true);
                    VisibilityHelper.hide(controlView);
                }
            };
            this.restartHideTimer();
        }
    }

    public final void setup(Camera camera) {
        this.binding.exposure.setCustomThumbDrawable(R.drawable.ic_brightness);
        Slider exposureSlider = this.binding.exposure;
        this.configureSlider(exposureSlider, camera);
    }

    public FocusExposureControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusExposureControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ExposureControlBinding inflated = ExposureControlBinding.inflate(LayoutInflater.from(context), this, true);
        this.binding = inflated;
        // The handler is bound to the looper of the thread that builds the view, so the hide
        // runnable runs on that thread.
        this.handler = new Handler();
        this.exposureStep = 1.0F;
    }
}
