/*
 * Draws a compass strip 120 degrees wide across the screen width, centred on the current bearing
 * from GlobalData. It labels every 30 degrees, ticks every 10 with a dot at each 5-degree
 * midpoint, and names every 45-degree point using the parent's getDirectionName. A centre needle
 * is added when the accelerometer preference is set. Paints, tick sizes and margins come from
 * PitchNormalDrawer.
 */
package com.veltazo.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.veltazo.common.data.GlobalData;
import com.veltazo.util.Utils;

import dialog.PitchNormalDrawer;

public class HorizontalCompassGauge extends PitchNormalDrawer {

    private float gaugeWidth; // Width of the Gauge in pixels
    private float gaugeHeight; // Height of the Gauge in pixels
    Context context;

    public HorizontalCompassGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes from the screen, not this view's measured size, so the strip assumes it
        // spans the whole display.
        gaugeWidth = (dm.widthPixels);

        gaugeHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
    }

    /**
     * Draws an 8px-wide outline at the horizontal centre with a 2px line inside it. The line is a
     * single green one when btnTrueNorth is on (the default), otherwise a red upper half over a
     * blue lower half.
     */
    private void drawNeedle(Canvas canvas) {
        canvas.drawRect(gaugeWidth / 2 - 4, 0, gaugeWidth / 2 + 4,
                needleHeight - 3, needleOutlinePaint);

        SharedPreferences prefs = Utils.getPreferences(context);
        if (prefs.getBoolean("btnTrueNorth", true)) {
            needlePaint.setColor(Color.rgb(127, 240, 30));
            canvas.drawRect(gaugeWidth / 2 - 1, 0, gaugeWidth / 2 + 1, needleHeight - 5, needlePaint);
        }

        else {
            needlePaint.setColor(Color.RED);
            canvas.drawRect(gaugeWidth / 2 - 1, 0, gaugeWidth / 2 + 1, needleHeight / 2.0f, needlePaint);

            needlePaint.setColor(Color.BLUE);
            canvas.drawRect(gaugeWidth / 2 - 1, needleHeight / 2.0f + 1, gaugeWidth / 2 + 1,
                    needleHeight, needlePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Starts the window 60 degrees left of the bearing so the bearing lands at its centre. The
        // +360 maps -60..-1 to 300..359; for example, a bearing of 20 gives 320, so degree 0 falls
        // at j=40.
        int currentAzimuth = (int) GlobalData.getBearing() - 60;
        if (currentAzimuth < 0) {
            currentAzimuth = 360 + currentAzimuth;
        }

        int gradations = 120;

        // Pixels per degree, e.g. 1080 / 120 = 9.
        float degreeStep = gaugeWidth / gradations;

        int j = 0;
        for (j = 0; j < 120; j++) {
            int degree = (j + currentAzimuth) % 360;

            if (degree % 30 == 0) {
                String str = String.valueOf(degree);
                float x = degreePaint.measureText(str);
                canvas.drawText(str, degreeStep * j - x / 2, gaugeHeight - tickLength
                                - textMargin * 3 + 5, this.degreePaint);
            }

            if (degree % 10 == 0) {
                canvas.drawLine(degreeStep * j,
                        (gaugeHeight - tickLength) - textMargin * 2, degreeStep * j,
                        (gaugeHeight - textMargin * 2) - 2, tickPaint);
                // The dot sits five degree steps right of each 10-degree tick.
                canvas.drawCircle(degreeStep * j + 5 * degreeStep, (gaugeHeight - textMargin * 2) - tickLength / 2.0f
                        - 2f, dotRadius, tickPaint);
            }
            if (degree % 45 == 0) {
                String pointName = getDirectionName(degree);
                canvas.drawText(pointName, degreeStep * j - directionPaint.measureText(pointName) / 2,
                        gaugeHeight - textMargin * 3 - tickLength - directionTextOffset, directionPaint);
            }
            // The preference is read at each of the 120 steps.
            if (Utils.getPreferences(context).getBoolean("FEATURE_SENSOR_ACCELEROMETER", false)) {
                drawNeedle(canvas);
            }
        }
    }
}
