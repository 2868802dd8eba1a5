/*
 * Builds and tracks the three pager pages and routes calls between them and the hosting activity.
 * Page references come from getItem or instantiateItem, and each page gets this adapter as its
 * listener. Each overridden interface call goes to exactly one target: a page, the activity, or
 * the optional PageSelectListener. The touch, shutter and toggle helpers reach the camera page
 * only. setActivity must run before applyCameraSettings.
 */
package com.veltazo.camera;

import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veltazo.cameraUtils.DisplayOrientation;

/**
 * Adapter for three pages in fixed order: map, camera, settings. A page reference is set only when
 * getItem creates that page. Methods without a null check assume the page they call already exists.
 */
public class CameraPagerAdapter extends FragmentPagerAdapter
        implements CameraControls, CameraScreenActions, MapFragmentListener {
    /**
     * Log tag, used only by onScreenChanged.
     */
    private final static String TAG = "g";
    /**
     * Latest instance of the map page; replaced whenever getItem or instantiateItem supplies one.
     */
    private com.veltazo.camera.MapFragment mapFragment;
    /**
     * Latest camera page; most forwarding methods end up here.
     */
    private com.veltazo.camera.CameraFragment cameraFragment;
    /**
     * Latest settings page; null until getItem or instantiateItem supplies it.
     */
    private CameraSettingsFragment settingsFragment;
    /**
     * Optional; while it is null, mode and page requests are dropped.
     */
    private PageSelectListener pageSelectListener;
    /**
     * Set by setActivity; read only by applyCameraSettings.
     */
    private CameraActivity activity;

    /**
     * Receives an index unchanged from openPage, onModeSelected and notifyScreenChanged; for
     * example, the map's camera icon sends 1.
     */
    public interface PageSelectListener {
        void onModeChanged(int mode);
    }

    public CameraPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // Page count. It must match the positions getItem handles, because getItem returns null for any other
        // position.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position. Each
        // call builds a fresh page and overwrites the stored reference, and the listener is
        // attached before the page is returned.
        switch (position) {
            case 0:
                mapFragment = new com.veltazo.camera.MapFragment();
                mapFragment.setListener(this);
                return mapFragment;

            case 1:
                cameraFragment = new com.veltazo.camera.CameraFragment();
                cameraFragment.setCaptureListener(this);
                return cameraFragment;

            case 2:
                settingsFragment = new CameraSettingsFragment();
                settingsFragment.setListener(this);
                return settingsFragment;
        }
        // Any position other than 0, 1 or 2 gets null.
        return null;
    }

    /**
     * A fragment restored by the fragment manager is handed back here without getItem, so its
     * reference and listener are taken again.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // Pages are matched by their type, not by position, so each reference lands in its own
        // field whatever order the pages are restored in.
        if (item instanceof com.veltazo.camera.MapFragment) {
            mapFragment = (com.veltazo.camera.MapFragment) item;
            mapFragment.setListener(this);
        } else if (item instanceof com.veltazo.camera.CameraFragment) {
            cameraFragment = (com.veltazo.camera.CameraFragment) item;
            cameraFragment.setCaptureListener(this);
        } else if (item instanceof CameraSettingsFragment) {
            settingsFragment = (CameraSettingsFragment) item;
            settingsFragment.setListener(this);
        }
        return item;
    }

    /**
     * Indexes follow the page order in getItem. A page that has not been created yet is skipped rather
     * than touched.
     */
    void onScreenChanged(int index) {
        switch (index) {
            case 0:
                // The map page only logs; it gets no refresh.
                Log.d(TAG, "currentScreen: 0");
                break;
            case 1:
                if (cameraFragment != null) {
                    cameraFragment.onScreenShown();
                }
                break;
            case 2:
                if (settingsFragment != null) {
                    settingsFragment.refreshAll();
                }
                break;
        }
    }

    public void dispatchTouchDown(MotionEvent event) {
        // Touch-down is used for pinch distance and touch-up for focusing; both are ignored until
        // a camera page exists.
        if (null != cameraFragment) {
            cameraFragment.updatePinchDistance(event);
        }
    }

    public void dispatchTouchUp(MotionEvent event) {
        if (null != cameraFragment) {
            cameraFragment.focusOnTouch(event);
        }
    }

    public void forwardTouchUp(MotionEvent event) {
        if (cameraFragment != null) {
            cameraFragment.handleTouch(event);
        }
    }

    public void forwardTouchMove(MotionEvent event) {
        if (cameraFragment != null) {
            cameraFragment.handleExposureTouch(event);
        }
    }

    public void setPageSelectListener(PageSelectListener listener) {
        this.pageSelectListener = listener;
    }

    public void captureIfIdle() {
        // The shutter fires only when the camera page exists and is not processing. A press while
        // it is busy is dropped, not queued.
        if (cameraFragment != null && !cameraFragment.isProcessing()) {
            cameraFragment.onShutterPressed();
        }
    }

    @Override
    public boolean setFlashMode(int mode) {
        // The result is the camera page's isCameraSupported answer for the given mode.
        return cameraFragment.isCameraSupported(mode);
    }

    public void setActivity(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void hidePreviewScreen() {
        settingsFragment.updateCoordinateLabel();
    }

    @Override
    public void capturePhoto() {
        cameraFragment.setLandscapeOrientation();
    }

    @Override
    public void setGridVisible(boolean state) {
        cameraFragment.setSensorsEnabled(state);
    }

    @Override
    public void switchCamera() {
        cameraFragment.updateModeVisibility();
    }

    @Override
    public void setCameraMode(com.veltazo.cameraUtils.CameraMode mode) {
        cameraFragment.setCameraMode(mode);
    }

    @Override
    public void showPreviewScreen() {
        settingsFragment.onEmptyHook();
    }

    @Override
    public void showControls() {
        cameraFragment.updateGpsVisibility();
    }

    @Override
    public void onGpsLockChanged() {
        cameraFragment.updateLabelBackgrounds();
    }

    @Override
    public void startPreview() {
        cameraFragment.updateRollTextSize();
    }

    @Override
    public void stopPreview() {
        cameraFragment.restoreFlashMode();
    }

    @Override
    public void startRecording() {
        settingsFragment.selectCaptureModesButton();
    }

    @Override
    public void stopRecording() {
        settingsFragment.openPurchase();
    }

    @Override
    public void openSettings() {
        cameraFragment.updateLabelColors();
    }

    @Override
    public void onWatermarkToggled() {
        cameraFragment.updateLayoutVisibility();
    }

    @Override
    public void lockFocus() {
        cameraFragment.updateCrosshairSize();
    }

    @Override
    public void closeMenu() {
        mapFragment.resetLock();
    }

    /**
     * setFlashEnabled, setHdrEnabled, setTimerEnabled and setGridEnabled are not interface
     * methods. Each one does nothing until a camera page exists.
     */
    public void setFlashEnabled(boolean selected) {
        if (cameraFragment != null) {
            cameraFragment.stepExposureDown(selected);
        }
    }

    @Override
    public void openPage(int mode) {
        // openPage, onModeSelected and notifyScreenChanged all forward their index unchanged to
        // the same callback.
        if (pageSelectListener != null) {
            pageSelectListener.onModeChanged(mode);
        }
    }

    @Override
    public void releaseCamera() {
        cameraFragment.updateTextSizes();
    }

    public void setHdrEnabled(boolean active) {
        if (cameraFragment != null) {
            cameraFragment.onFocusChanged(active);
        }
    }

    public void setTimerEnabled(boolean active) {
        if (cameraFragment != null) {
            cameraFragment.onFlashChanged(active);
        }
    }

    @Override
    public void setLocationListener(CameraEventListener listener) {
        // The given listener is handed straight to the camera page's openCamera.
        cameraFragment.openCamera(listener);
    }

    @Override
    public void onBuyRequested() {
        settingsFragment.openPurchase();
    }

    @Override
    public void onSelfTimerChanged() {
        cameraFragment.updateTimerVisibility();
    }

    public void setGridEnabled(boolean active) {
        if (cameraFragment != null) {
            cameraFragment.stepExposureUp(active);
        }
    }

    @Override
    public void setOverlayOpacity(int max) {
        cameraFragment.updateOverlayAlpha(max);
    }

    @Override
    public void applyCameraSettings(DisplayOrientation displayOrientation) {
        // Goes to the activity rather than to a page, so it depends on setActivity having been
        // called.
        activity.applyDisplayOrientation(displayOrientation);
    }

    @Override
    public void showSettings() {
        settingsFragment.refreshCameraModeButtons();
    }

    @Override
    public void pauseCamera() {
        cameraFragment.setPortraitOrientation();
    }

    @Override
    public void resumeCamera() {
        cameraFragment.updateCameraSwitchVisibility();
    }

    @Override
    public void hideControls() {
        cameraFragment.updateOverlayText();
    }

    @Override
    public void onLocationLockChanged() {
        cameraFragment.refreshStreetAddress();
    }

    @Override
    public void onModeSelected(int mode) {
        if (pageSelectListener != null) {
            pageSelectListener.onModeChanged(mode);
        }
    }

    @Override
    public void notifyScreenChanged(int index) {
        // The screen index is reported through onModeChanged, with the same numbering as the page
        // order in getItem.
        if (pageSelectListener != null) {
            pageSelectListener.onModeChanged(index);
        }
    }
}
