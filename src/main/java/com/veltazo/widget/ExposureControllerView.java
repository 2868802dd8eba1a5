/*
 * Shows an exposure overlay near a touch point and removes it again one second later. Two prebuilt
 * overlays, one portrait and one landscape, are both placed in a fresh RelativeLayout container.
 * Each is positioned by margins clamped to this view's bounds. Touches in the corner button areas
 * show nothing. While the overlay is up the pager cannot scroll, and the delayed hide turns
 * scrolling back on. Callers push the value through setProgress, and the showLandscapeColor and
 * showPortraitColor pair switches which color strip is visible.
 */
package com.veltazo.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.veltazo.R;
import com.veltazo.cameraUtils.DisplayOrientation;
import com.veltazo.cameraUtils.InfiniteViewPager;

public class ExposureControllerView extends LinearLayout {
    private ExposureView portraitView;
    private SeekBar portraitSeekBar;
    private LinearLayout portraitColorLayout;
    private ExposureViewLand landscapeView;
    private SeekBar landscapeSeekBar;
    private LinearLayout landscapeColorLayout;
    DisplayMetrics displayMetrics;
    SharedPreferences prefs;
    /**
     * Replaced on every scheduleHide and kept so the next call can cancel the pending hide first.
     */
    private Handler handler;
    private Runnable hideRunnable;

    private Rect modeButtonRect;
    private Rect switchCameraRect;

    public ExposureControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs when the hide delay expires. It drops the container added by showAt and undoes the
     * scroll lock set in scheduleHide.
     */
    private void clearAndEnableScroll() {
        removeAllViews();
        InfiniteViewPager.setCanScroll(true);
    }
    /**
     * Called from the constructor, so both overlays are built once and reused by every showAt. The
     * bars are disabled, so they only display values pushed through setProgress.
     */
    public void init(Context context) {
       portraitView =new ExposureView(context);
        portraitSeekBar = portraitView.findViewById(R.id.camera_seek_bar);
        portraitColorLayout = portraitView.findViewById(R.id.camera_change_color);
        portraitSeekBar.setEnabled(false);

        landscapeView = new ExposureViewLand(context);
        landscapeSeekBar = landscapeView.findViewById(R.id.camera_seek_bar_land);
        landscapeColorLayout = landscapeView.findViewById(R.id.camera_change_color_land);
        landscapeSeekBar.setEnabled(false);
       this.displayMetrics = context.getResources().getDisplayMetrics();
        prefs = context.getSharedPreferences(
                "MY_SHARED_PREF", Context.MODE_PRIVATE);
    }

    public void setProgress(int progress) {
        portraitSeekBar.setProgress(progress);
        landscapeSeekBar.setProgress(progress);
    }

    public void showAt(MotionEvent event, int max, int progress, DisplayOrientation displayOrientation) {
        // The bars span 0 to twice max, so max 6 gives 0..12. The max is set before setProgress
        // because a SeekBar clamps progress to its current max.
        portraitSeekBar.setMax(max * 2);
        landscapeSeekBar.setMax(max * 2);

        setProgress(progress);

        // Clear all views before showing the new one
        removeAllViews();

        RelativeLayout rlContainer = new RelativeLayout(getContext());
        rlContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);



        float density = displayMetrics.density;
        // Adjust translation to make view fit within view bounds
        int translationX = (int) (event.getX() - (int) (35 * density));
        if (translationX < 0) {
            translationX = 1;
        }
        if ((translationX + portraitView.getWidth()) > getWidth()) {
            translationX = getWidth() - portraitView.getWidth() - 1;
        }
        // Each enabled preference, both on by default, lifts the portrait overlay further: at
        // density 2 with both on the shift is 92 + 46 = 138px.
        int shiftAmount = (prefs.getBoolean("btnShowCaptureModes", true) ? (int) (46 * density) : 0)
                + (prefs.getBoolean("btnShowGPS", true) ? (int) (23 * density) : 0);

        int translationY = (int) (event.getY() - (int) (80 * density));
        translationY = translationY - shiftAmount;
        if (translationY < 0) {
            translationY = 1;
        }
        if ((translationY + portraitView.getHeight()) > getHeight()) {
            translationY = getHeight() - portraitView.getHeight() - 1;
        }

        // The landscape overlay uses swapped offsets, 80dp left and 35dp up, with no preference
        // shift. It is clamped against its own size.
        int translationXL = (int) (event.getX() - (int) (80 * density));
        int translationYL = (int) (event.getY() - (int) (35 * density));


        if (translationXL < 0) {
            translationXL = 1;
        }
        if ((translationXL + landscapeView.getWidth()) > getWidth()) {
            translationXL = getWidth() - landscapeView.getWidth() - 1;
        }

        if (translationYL < 0) {
            translationYL = 1;
        }
        if ((translationYL + landscapeView.getHeight()) > getHeight()) {
            translationYL = getHeight() - landscapeView.getHeight() - 1;
        }

        layoutParams.leftMargin = translationX;
        layoutParams.topMargin = translationY;
        layoutParams1.topMargin = translationYL;
        layoutParams1.leftMargin = translationXL;
        portraitView.setLayoutParams(layoutParams);
        landscapeView.setLayoutParams(layoutParams1);

        // A view can have only one parent. The container from an earlier call still holds these
        // views after removeAllViews, so they are detached before being added again.
        if (portraitView.getParent() != null) {
            ((ViewGroup)portraitView.getParent()).removeView(portraitView);
        }

        if (landscapeView.getParent() != null) {
            ((ViewGroup)landscapeView.getParent()).removeView(landscapeView);
        }

        // Touches on the mode and switch-camera buttons don't show the controls
        boolean shouldShowSeekBar = true;

        if (prefs.getBoolean("btnSwitchCameraMode", true)) {
            modeButtonRect = new Rect(0, 0, (int)(50 * displayMetrics.density), (int)(50 * displayMetrics.density));
            switchCameraRect = new Rect(getWidth() - (int)(50 * displayMetrics.density), 0, getWidth(), (int)(50 * displayMetrics.density));

            // The top-left square counts only in PORTRAIT_NORMAL and is tested against a y lowered
            // by shiftAmount. A hit in either square adds nothing and schedules no hide, so the
            // overlay stays cleared.
            if ((displayOrientation == DisplayOrientation.PORTRAIT_NORMAL && modeButtonRect.contains((int)event.getX(), (int)(event.getY() - shiftAmount))) ||
                    switchCameraRect.contains((int)event.getX(), (int)event.getY())) {
                shouldShowSeekBar = false;
            }
        }

        // Show the seekBar view if it's allowed
        if (shouldShowSeekBar) {
            rlContainer.addView(portraitView);
            rlContainer.addView(landscapeView);
            addView(rlContainer);
            scheduleHide();
        }
    }
    /**
     * Restarts the one-second timer: any pending hide is cancelled and clearAndEnableScroll runs
     * 1000 ms later on the calling thread's looper. Repeated calls keep the overlay up until a
     * full second passes with no new call.
     */
    public void scheduleHide() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        InfiniteViewPager.setCanScroll(false);
        handler = new Handler();
        hideRunnable = () -> clearAndEnableScroll();
        handler.postDelayed(hideRunnable, 1000);
    }

    public void showLandscapeColor(){
        landscapeColorLayout.setVisibility(VISIBLE);
        portraitColorLayout.setVisibility(GONE);
    }
    public void showPortraitColor(){
        portraitColorLayout.setVisibility(VISIBLE);
        landscapeColorLayout.setVisibility(GONE);
    }

}
