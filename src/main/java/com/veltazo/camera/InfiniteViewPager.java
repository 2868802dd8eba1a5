/*
 * A ViewPager that, while page index 1 is shown, turns raw touches into camera gestures and passes
 * them to its CameraViewPagerListener. A tap focuses and, away from the edge bands, also sets
 * brightness; two fingers zoom; a drag steps through thumbnails. The fields carry gesture state
 * from event to event within one touch sequence. Paging itself happens only while the static
 * canScroll flag is set, and the listener must be set before any touch reaches page 1.
 */
package com.veltazo.camera;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class InfiniteViewPager extends ViewPager {

    private CameraViewPagerListener listener;
    /**
     * Number of pointers currently down; two or more means zoom, and ACTION_DOWN raises it only
     * while it is below two.
     */
    private int fingerCount = 0;
    /**
     * Static, so setCanScroll affects every instance at once; it gates paging and is passed along
     * with each thumbnail step.
     */
    private static boolean canScroll = true;
    private boolean zoom = false;
    /**
     * Set at touch start and cleared by any move, so focusEvent fires on release only for a tap
     * that did not move.
     */
    private boolean focus = false;
    private DisplayOrientation displayOrientation;
    private int moveYStart = 0;
    private int moveXStart = 0;
    /**
     * Becomes true once the gesture involves a second finger, a drag step or a brightness change,
     * and then suppresses the brightness tap on release.
     */
    private boolean showView = false;

    public InfiniteViewPager(Context context) {
        super(context);

    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    public static void setCanScroll(boolean canScroll) {
        InfiniteViewPager.canScroll = canScroll;
    }

    /**
     * The orientation decides which axis drags use and which edge bands brightness taps exclude;
     * if left unset, the pager behaves as in landscape.
     */
    public void init(DisplayOrientation displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Gesture handling runs only on page 1; on any other page the event goes straight to the
        // intercept check below.
        if (getCurrentItem() == 1) {

            int action = event.getActionMasked();

            switch (action) {

                case MotionEvent.ACTION_DOWN: // Első érintés

                    if (fingerCount < 2) {
                        fingerCount++;
                    }

                    showView = false;

                    // Fókuszálás indítása
                    focus = true;
                    listener.setFocus(true);

                    //move
                    moveYStart = (int) event.getY();
                    moveXStart = (int) event.getX();
                    break;

                // A second pointer always raises the count; once the count is above one, zoom
                // starts from the initial finger spacing.
                case MotionEvent.ACTION_POINTER_DOWN: // Második érintés

                    // Több mint 1 érintés?
                    fingerCount++;

                    // Igen,
                    if (fingerCount > 1) {
                        // Zoomolás indítása
                        listener.setZoomMode(true);
                        zoom = true;
                        showView = true;
                        listener.fingerSpacing(event);

                        // Nem,
                    } else {
                        // Fókuszálás indítása
                        focus = true;
                        listener.setFocus(true);

                    }

                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Utolsó ujj elengedése?
                    fingerCount--;
                    // Dropping below two fingers leaves zoom mode, and showView stays set so the
                    // final release does not count as a brightness tap.
                    if (fingerCount < 2) {

                        // Zoom mód kikapcsolása
                        listener.setZoomMode(false);
                        zoom = false;
                        showView = true;
                    }

                    break;

                case MotionEvent.ACTION_UP:

                    fingerCount--;
                    zoom = false;
                    listener.setZoomMode(false);

                    // Fókuszálás
                    if (focus)
                        listener.focusEvent(event);

                    // Brightness taps exclude a 120 dp bottom band, plus a 70 dp top band in
                    // portrait or a 70 dp right band otherwise; at density 2 on a 1920 px tall
                    // portrait screen, only taps with 140 < y < 1680 count.
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    float yPixels = 120 * dm.density;
                    float xStatusBar = 70 * dm.density;
                    float yStatusBar = 70 * dm.density;
                    int imgY = dm.heightPixels;
                    int imgX = dm.widthPixels;

                    //Brightness
                    if (!showView) {
                        if (event.getY() < imgY - yPixels) {
                            if (displayOrientation == DisplayOrientation.PORTRAIT_NORMAL || displayOrientation == DisplayOrientation.PORTRAIT_INVERTED) {
                                if (event.getY() > yStatusBar) {
                                    showView = true;
                                    listener.setBrightness(event);
                                }
                            } else {
                                if (event.getX() < imgX - xStatusBar) {
                                    showView = true;
                                    listener.setBrightness(event);
                                }
                            }
                        }
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    // Zoom állítása
                    if (zoom) {
                        // While zoomed, every move goes to zoomEvent and no thumbnail step
                        // happens.
                        listener.zoomEvent(event);

                        // Csúszás
                    } else {
                        if (displayOrientation == DisplayOrientation.PORTRAIT_NORMAL || displayOrientation == DisplayOrientation.PORTRAIT_INVERTED) {
                            // In portrait a move at least 7 px down from the previous event steps
                            // back, and 7 px up steps forward; for example, y going from 500 to
                            // 508 calls moveThumbLess.
                            if (event.getY() >= moveYStart + 7) {
                                // Igen, iterálás a listában hátra
                                listener.moveThumbLess(canScroll);
                                showView = true;
                            }
                            if (event.getY() <= moveYStart - 7) {
                                // Igen, iterálás a listában előre
                                listener.moveThumbMore(canScroll);
                                showView = true;
                            }
                        } else {
                            // In landscape the horizontal axis decides: a rightward move steps
                            // forward and a leftward move steps back.
                            if (event.getX() >= moveXStart + 7) {
                                // Igen, iterálás a listában előre
                                listener.moveThumbMore(canScroll);
                                showView = true;
                            }
                            if (event.getX() <= moveXStart - 7) {
                                // Igen, iterálás a listában hátra
                                listener.moveThumbLess(canScroll);
                                showView = true;
                            }
                            //for swipe
                            moveXStart = (int) event.getX();
                        }
                    }
                    // The reference point follows the latest event, so a slow drag of under 7 px
                    // per event triggers no step.
                    moveYStart = (int) event.getY();

                    focus = false;
                    listener.setFocus(false);

                    break;
            }
        }

        // With canScroll false the pager never intercepts and children keep every touch; an
        // IllegalArgumentException from the pager is logged and treated as not intercepting.
        try {
            //if can scroll then return on intercept of view
            return canScroll && (super.onInterceptTouchEvent(event));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setCameraViewPagerListener(CameraViewPagerListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks through which the pager hands recognized gestures to its owner.
     */
    interface CameraViewPagerListener {

        void zoomEvent(MotionEvent event);

        void setBrightness(MotionEvent event);

        void moveThumbMore(boolean canScroll);

        void moveThumbLess(boolean canScroll);

        void fingerSpacing(MotionEvent event);

        void setZoomMode(boolean value);

        void setFocus(boolean value);

        void focusEvent(MotionEvent event);
    }
}
