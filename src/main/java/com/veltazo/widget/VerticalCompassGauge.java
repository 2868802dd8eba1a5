/*
 * Draws a vertical heading tape on top of whatever PitchNormalDrawer paints. It spreads 180
 * degrees of heading over the view's height, starting 90 degrees before the current bearing so the
 * bearing sits at mid-height. Every frame reads the bearing from GlobalData and the flags from
 * preferences. A needle at mid-height, ending at the gauge's 60 dp right edge, is drawn only when
 * the accelerometer flag is on, and its colours follow the true-north flag.
 */
package com.veltazo.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.veltazo.common.data.GlobalData;
import com.veltazo.util.Utils;

import dialog.PitchNormalDrawer;

public class VerticalCompassGauge extends PitchNormalDrawer {
    /**
     * gaugeWidth is fixed at 60 dp, while gaugeHeight and pixelsPerDegree are recomputed on every
     * draw.
     */
    private float gaugeWidth, gaugeHeight, pixelsPerDegree;
    private Context context;
    private int startHeading;
    /**
     * No method of this class writes to bounds, so its centre stays at 0,0 and adds nothing to the
     * rotation pivots below.
     */
    private final Rect bounds = new Rect();
    DisplayMetrics displayMetrics;

    public VerticalCompassGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        computeGaugeWidth();
    }

    /**
     * Draws a backing bar 10 px tall and slightly wider than the marker, then a 2 px line across
     * it. With true north off, the line is red on the outer half and blue on the inner half;
     * otherwise it is a single green line. The preference defaults to true north on.
     */
    private void drawNeedle(Canvas cv) {

        cv.drawRect(gaugeWidth - markerWidth - 2, gaugeHeight / 2 - 5, gaugeWidth, gaugeHeight / 2 + 5, markerBackgroundPaint);

        SharedPreferences prefs = Utils.getPreferences(context);
        if (!prefs.getBoolean("btnTrueNorth", true)) {
            markerPaint.setColor(Color.RED);
            cv.drawRect(gaugeWidth - markerWidth / 2f, gaugeHeight / 2 - 1, gaugeWidth, gaugeHeight / 2 + 1, markerPaint);
            markerPaint.setColor(Color.BLUE);
            cv.drawRect(gaugeWidth - markerWidth, gaugeHeight / 2 - 1, gaugeWidth - markerWidth / 2f - 1, gaugeHeight / 2 + 1, markerPaint);
        } else {
            markerPaint.setColor(Color.rgb(127, 240, 30));
            cv.drawRect(gaugeWidth - markerWidth, gaugeHeight / 2 - 1, gaugeWidth, gaugeHeight / 2 + 1, markerPaint);
        }
    }

    private void computeGaugeWidth() {
        gaugeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        gaugeHeight = getHeight();


        // Example: a bearing of 30.7 truncates to 30, and minus 90 gives -60, which wraps to 300.
        // The tape then runs from 300 at the top through 0 to 119 at the bottom, with 30 at row
        // 90, the middle. One +360 is enough for bearings from -270 upward.
        int startAngle = (int) GlobalData.getBearing() - 90;
        if (startAngle < 0) {
            startAngle += 360;
        }
        startHeading = startAngle;
        // the gauge shows 180 degrees over its full height
        pixelsPerDegree = gaugeHeight / 180f;

        for (int i = 0; i < 180; i++) {
            int value = (startHeading + i) % 360;

            // Every 30° gets a number label, turned 90° about a point at the label column and that
            // row, and centred by half its measured width.
            if (value % 30 == 0) {
                canvas.save();
                canvas.rotate(90, tickLength + tickInset * 2f + bounds.exactCenterX(), pixelsPerDegree * i + bounds.exactCenterY());
                float fw = degreePaint.measureText( String.valueOf(value));
                float countX = tickLength + tickInset * 2f - fw / 2;
                canvas.drawText(String.valueOf(value), countX, pixelsPerDegree * i + 8, degreePaint);
                canvas.restore();
            }
            // Every 10° gets a tick line at its row and a dot 5 degrees further down, halfway to
            // the next tick.
            if (value % 10 == 0) {
                canvas.drawLine(tickInset / 2f, pixelsPerDegree * i, tickLength + tickInset / 2f, pixelsPerDegree * i, tickPaint);
                canvas.drawCircle(tickLength / 2f + tickInset / 2f, i * pixelsPerDegree + 5 * pixelsPerDegree, dotRadius, tickPaint);
            }
            // Every 45° gets a direction label placed directionOffset beyond the numbers.
            // Multiples of 90 are also multiples of 30, so they show both a number and a
            // direction.
            if (value % 45 == 0) {
                canvas.save();
                canvas.rotate(90, tickLength + tickInset * 2f + directionOffset + bounds.exactCenterX(), pixelsPerDegree * i + bounds.exactCenterY());
                String txt = getDirectionLabel(value);
                float fw = directionPaint.measureText(txt);
                float countX = tickLength + tickInset * 2f + directionOffset - fw / 2;
                canvas.drawText(txt, countX, pixelsPerDegree * i + 5, directionPaint);
                canvas.restore();
            }
        }
        if (Utils.getPreferences(context).getBoolean("FEATURE_SENSOR_ACCELEROMETER", false))
            drawNeedle(canvas);
    }

    /**
     * The argument is not used; the call only recomputes gaugeWidth as 60 dp from the display
     * metrics read in the constructor.
     */
    public void setMarginValue(int val) {
        computeGaugeWidth();
    }
}
