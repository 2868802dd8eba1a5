package com.veltazo.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.veltazo.R;
import com.veltazo.cameraUtils.DisplayOrientation;
import com.veltazo.cameraUtils.InfiniteViewPager;
import com.veltazo.util.Utils;

import np.dcc.protect.EntryPoint;

/**
 * Camera screen implementing page-select and pager touch callbacks. It hosts the three-page pager
 * (0 map, 1 camera, 2 settings) and routes the pager's camera gestures to the adapter.
 */
public class CameraActivity extends CameraActivityBase implements CameraPagerAdapter.PageSelectListener, InfiniteViewPager.CameraViewPagerListener {
    /**
     * Time of the last back press on the camera page; a second press within 2 s finishes.
     */
    private long lastTapTime;
    CameraPagerAdapter cameraController;
    private InfiniteViewPager viewPager;

    static {
        EntryPoint.stub(20);
    }

    private boolean isSwitchingCamera;

    /**
     * Hands the orientation to the pager, whose swipe directions depend on it.
     */
    public void applyDisplayOrientation(DisplayOrientation orientation) {
        viewPager.setDisplayOrientation(orientation);
    }

    /**
     * Loads the thumbnail only for a known path; without one the view keeps its image.
     */
    private void U(Context context, String path, ImageView view) {
        if (!TextUtils.isEmpty(path) && !isFinishing()) {
            loadThumbnail(context, path, view);
        }
    }

    private void loadThumbnail(Context context, String path, ImageView view) {
        // Loads the image at path through Glide into view, applying the chained crop and
        // rounded-corner (10) transformations.
        Glide
                .with(context)
                .load(path).placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_launcher, null)).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(10))).thumbnail(0.2f).into(view);
    }

    /**
     * Static helper that lets other classes reach the private loadThumbnail through a given
     * activity instance.
     */
    public static void loadThumbnailFor(CameraActivity activity, Context context, String path, ImageView view) {
        activity.loadThumbnail(context, path, view);
    }

    /**
     * Shows the photo at path in view. Callers may be on a worker thread, so the load is posted to
     * the UI thread.
     */
    public void W(String path, ImageView view) {
        runOnUiThread(() -> U(this, path, view));
    }

    @Override
    public void onModeChanged(int page) {
        viewPager.setCurrentItem(page, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isSwitchingCamera = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isSwitchingCamera = true;
    }

    @Override
    protected void onDestroy() {
        viewPager.clearOnPageChangeListeners();
        cameraController.setPageSelectListener(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        viewPager = findViewById(R.id.camera_view_pager);
        cameraController = new CameraPagerAdapter(getSupportFragmentManager());
        cameraController.setActivity(this);
        cameraController.setPageSelectListener(this);
        viewPager.setCameraViewPagerListener(this);
        // All three pages stay built, so the adapter's page references are set before the
        // settings and map pages send commands to the camera page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(cameraController);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // Page 1 is the camera; 0 is the map and 2 the settings.
        viewPager.setCurrentItem(1);
        // The start-up migration flags an app update; WhatsNewActivity clears the flag.
        if (Utils.getPreferences(this).getBoolean("should_show_whats_new_244", false)) {
            startActivity(new Intent(this, WhatsNewActivity.class));
        }
    }

    /**
     * Volume down fires the shutter while the camera page is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && viewPager.getCurrentItem() == 1) {
            if (!isSwitchingCamera) {
                cameraController.captureIfIdle();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Side pages go back to the camera. On the camera page a second press within 2 s finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() != 1) {
            V();
        } else if (lastTapTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.press_once_again), Toast.LENGTH_SHORT).show();
            lastTapTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onTap(MotionEvent event) {
        cameraController.dispatchTouchUp(event);
    }

    @Override
    public void onMove(MotionEvent event) {
        cameraController.forwardTouchUp(event);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        cameraController.forwardTouchMove(event);
    }

    @Override
    public void onSwipeRight(boolean isInputSwipe) {
        cameraController.setGridEnabled(isInputSwipe);
    }

    @Override
    public void onSwipeLeft(boolean isInputSwipe) {
        cameraController.setFlashEnabled(isInputSwipe);
    }

    @Override
    public void onPointerDown(MotionEvent event) {
        cameraController.dispatchTouchDown(event);
    }

    @Override
    public void setScrollLocked(boolean locked) {
        cameraController.setHdrEnabled(locked);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        cameraController.setTimerEnabled(enabled);
    }

    /**
     * The screen stays on while the camera screen is attached to its window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDetachedFromWindow() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDetachedFromWindow();
    }

    /**
     * Returns to the camera page.
     */
    public void V() {
        viewPager.setCurrentItem(1, true);
    }
}
