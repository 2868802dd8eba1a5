/*
 * Forwards each page selection of the camera pager to the activity's CameraPagerAdapter through
 * onScreenChanged; the scroll and scroll-state callbacks do nothing. CameraActivity registers it
 * in onCreate and clears its page listeners in onDestroy.
 */
package com.veltazo.camera;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final CameraActivity cameraActivity;


    PageChangeListener(CameraActivity cameraActivity) {
        this.cameraActivity = cameraActivity;
    }

    @Override
    public void onPageSelected(int position) {
        cameraActivity.cameraController.onScreenChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
