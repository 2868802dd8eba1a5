package com.veltazo.camera;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veltazo.R;
import com.veltazo.cameraUtils.DisplayOrientation;
import com.veltazo.cameraUtils.InfiniteViewPager;

import bitmaps.CropTransformation;
import bitmaps.RoundedCornerTransformation;
import loading.ChainedTransformation;
import np.dcc.protect.EntryPoint;

/**
 * Camera screen implementing page-select and pager touch callbacks. Most of its lifecycle and
 * event handling is declared native.
 */
public class CameraActivity extends CameraActivityBase implements CameraPagerAdapter.PageSelectListener, InfiniteViewPager.CameraViewPagerListener {
    private long lastTapTime;
    CameraPagerAdapter cameraController;
    private InfiniteViewPager viewPager;

    static {
        EntryPoint.stub(20);
    }

    private boolean isSwitchingCamera;

    public native void S(DisplayOrientation orientation);

    private native void U(Context context, String path, ImageView view);

    private void loadThumbnail(Context context, String path, ImageView view) {
        // Loads the image at path through Glide into view, applying the chained crop and
        // rounded-corner (10) transformations.
        Glide
                .with(context)
                .load(path).S(androidx.core.content.res.h_2.e(getResources(), R.drawable.ic_launcher, null)).b0(new ChainedTransformation<>(new CropTransformation(), new RoundedCornerTransformation(10))).z0(0.2f).into(view);
    }

    /**
     * Static helper that lets other classes reach the private loadThumbnail through a given
     * activity instance.
     */
    public static void loadThumbnailFor(CameraActivity activity, Context context, String path, ImageView view) {
        activity.loadThumbnail(context, path, view);
    }

    public native void W(String path, ImageView view);

    @Override
    public native void s(int page);

    @Override
    protected native void onResume();

    @Override
    protected native void onPause();

    @Override
    protected native void onDestroy();

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    public native boolean onKeyDown(int keyCode, KeyEvent event);

    @Override
    public native void onBackPressed();

    @Override
    public native void a(MotionEvent event);

    @Override
    public native void h(MotionEvent event);

    @Override
    public native void k(MotionEvent event);

    @Override
    public native void d(boolean isInputSwipe);

    @Override
    public native void f(boolean isInputSwipe);

    @Override
    public native void t(MotionEvent event);
    @Override
    public native void i(boolean locked);

    @Override
    public native void r(boolean enabled);

    @Override
    public native void onAttachedToWindow();

    @Override
    public native void onDetachedFromWindow();

    public native void V();
}
