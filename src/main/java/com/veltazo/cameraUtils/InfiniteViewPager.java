/*
 * Turns touches on the pager's second page into listener callbacks for swipes, taps, multi-touch
 * moves and releases, while a static flag can switch page swiping off for every instance.
 * onInterceptTouchEvent carries pointer count, previous coordinates and tap and consumed-gesture
 * flags across one press-to-release sequence, and setDisplayOrientation picks the swipe axis. The
 * listener is called without a check, so it must be registered before a touch reaches page 1.
 */
package com.veltazo.cameraUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager
{
    private CameraViewPagerListener listener;

    private int pointerCount = 0;
    private boolean multiTouch = false;
    /**
     * Set on a new press and cleared by any MOVE, so onTap fires on release only when no MOVE came
     * between.
     */
    private boolean singleTouchPending = false;
    /**
     * Previous event coordinates, so swipes are measured step by step rather than from the initial
     * press.
     */
    private int lastY = 0;
    private int lastX = 0;

    /**
     * Static, so setCanScroll affects every pager at once; it gates the normal intercept and is
     * passed to the swipe callbacks.
     */
    private static boolean canScroll = true;

    private DisplayOrientation displayOrientation=DisplayOrientation.PORTRAIT_NORMAL;
    /**
     * Set once a swipe or pointer change has claimed the gesture, which suppresses onLongPress on
     * release.
     */
    private boolean gestureHandled=false;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setCanScroll(boolean canScroll) {
        InfiniteViewPager.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        //handle swipes and taps while the second page is shown
        if(this.getCurrentItem()==1) {
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if(pointerCount<2){
                        pointerCount++;
                    }
                    // A new gesture clears the consumed flag, marks a possible tap and locks
                    // scrolling until movement is seen.
                    gestureHandled=false;
                    singleTouchPending=true;
                    listener.setScrollLocked(true);
                    lastY = (int) motionEvent.getY();
                    lastX = (int) motionEvent.getX();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if (multiTouch) {
                        listener.onMove(motionEvent);
                    } else {
                        if(displayOrientation==DisplayOrientation.PORTRAIT_NORMAL || displayOrientation==DisplayOrientation.PORTRAIT_INVERTED) {
                            // Portrait reads Y: a step from lastY 100 to 107 reports onSwipeLeft,
                            // and one from 100 to 93 reports onSwipeRight.
                            if (motionEvent.getY() >= lastY + 7) {
                                listener.onSwipeLeft(canScroll);
                                gestureHandled = true;
                            }
                            if (motionEvent.getY() <= lastY - 7) {
                                listener.onSwipeRight(canScroll);
                                gestureHandled = true;
                            }
                        }else {
                            // Landscape reads X with the opposite pairing: moving right by 7 px or
                            // more reports onSwipeRight; lastX is refreshed only in this branch.
                            if (motionEvent.getX() >= lastX + 7) {
                                listener.onSwipeRight(canScroll);
                                gestureHandled = true;
                            }
                            if (motionEvent.getX() <= lastX - 7) {
                                listener.onSwipeLeft(canScroll);
                                gestureHandled = true;
                            }
                            lastX = (int) motionEvent.getX();
                        }
                    }
                    lastY = (int) motionEvent.getY();
                    // Any move, even below the threshold, cancels the pending tap and releases the
                    // scroll lock.
                    singleTouchPending = false;
                    listener.setScrollLocked(false);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount--;
                    // Dropping back to one pointer leaves multi-touch and marks the gesture
                    // consumed, so the final release fires no onLongPress.
                    if(pointerCount<2){
                        listener.setTouchEnabled(false);
                        multiTouch=false;
                        gestureHandled=true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerCount++;
                    // A second pointer enters multi-touch mode; with the count still at 1 this
                    // acts like a fresh single press.
                    if(pointerCount>1) {
                        listener.setTouchEnabled(true);
                        multiTouch=true;
                        gestureHandled=true;
                        listener.onPointerDown(motionEvent);
                    }else{
                        singleTouchPending=true;
                        listener.setScrollLocked(true);
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    pointerCount--;
                    multiTouch = false;
                    listener.setTouchEnabled(false);
                    // The tap is reported before the position check, so a release with no move can
                    // fire both onTap and onLongPress.
                    if(singleTouchPending) {
                        listener.onTap(motionEvent);
                    }

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    float scale = metrics.density;
                    // Margins in dp converted to pixels: at density 3, 70 dp is 210 px and the 120
                    // dp bottom band is 360 px.
                    float portraitMenuMargin = 70 * scale;
                    float landscapeMenuMargin = 70 * scale;
                    int screenHeight = metrics.heightPixels;
                    int screenWidth = metrics.widthPixels;

                    // An unconsumed release fires onLongPress only above the bottom band and, in
                    // portrait, below the top margin or, in landscape, left of the right margin;
                    // at density 3 on a 1920 px tall screen, Y must be under 1560.
                    if (!gestureHandled) {
                        if (motionEvent.getY() < screenHeight - 120 * scale) {
                            if (displayOrientation == DisplayOrientation.PORTRAIT_NORMAL || displayOrientation == DisplayOrientation.PORTRAIT_INVERTED) {
                                if (motionEvent.getY() > portraitMenuMargin) {
                                    gestureHandled = true;
                                    listener.onLongPress(motionEvent);
                                }
                            } else {
                                if (motionEvent.getX() < screenWidth - landscapeMenuMargin) {
                                    gestureHandled = true;
                                    listener.onLongPress(motionEvent);
                                }
                            }
                        }
                    }
                    break;
                }
                }
            }


        // With scrolling off the pager never intercepts, so page swipes cannot start; an
        // IllegalArgumentException from the pager is printed and treated as no intercept.
        try{
            if(canScroll) {
                return super.onInterceptTouchEvent(motionEvent);
            }else{
                return false;
            }

        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        return false;

    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Each new adapter starts on page 0, where the gesture handling above stays inactive.
        setCurrentItem(0);
    }

    public void setCameraViewPagerListener(CameraViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * Both swipe callbacks receive the static canScroll flag as their argument.
     */
    public interface CameraViewPagerListener {
        void onSwipeRight(boolean swipeLeft);
        void onSwipeLeft(boolean swipeRight);
        void onTap(MotionEvent motionEvent);
        void onMove(MotionEvent motionEvent);
        void onLongPress(MotionEvent motionEvent);
        void onPointerDown(MotionEvent motionEvent);
        void setScrollLocked(boolean isLocked);
        void setTouchEnabled(boolean canTouch);
    }

    /**
     * Picks the swipe axis and which screen edge the release check excludes; defaults to normal
     * portrait.
     */
    public void setDisplayOrientation(DisplayOrientation displayOrientation) {
        this.displayOrientation = displayOrientation;
    }
}
