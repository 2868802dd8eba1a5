/*
 * Draws a dashed, opaque grey cross whose arms run from the view's centre out to each of its four
 * edges. The paths are rebuilt on every draw, so they follow the current size.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.veltazo.util.DisplayUtils;

public class CrossView extends View {

    private DisplayUtils dimens;

    private Path horizontalPath;
    private Path verticalPath;
    private Paint paint;
    private DashPathEffect dashEffect;


    public CrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimens = new DisplayUtils(getContext());

        horizontalPath = new Path();
        verticalPath = new Path();
        paint = new Paint(65);
        // Dashes are 40 on and 20 off with phase 0. Each arm below starts its own subpath at the
        // centre, so the pattern begins at the centre and runs outward the same way on all four
        // arms.
        dashEffect = new DashPathEffect(new float[]{40, 20}, 0);
        initPaint();
    }

    private void initPaint() {
        paint.setARGB(255, 128, 128, 128);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(dimens.dpToPx(1));
        paint.setPathEffect(dashEffect);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        invalidate();

        // The integer division happens before the float conversion, so an odd width such as 101
        // gives mX = 50, not 50.5.
        float mX = getWidth() / 2;
        float mY = getHeight() / 2;

        verticalPath.reset();
        verticalPath.moveTo(mX,mY);
        verticalPath.lineTo(mX,getHeight());
        verticalPath.moveTo(mX,mY);
        verticalPath.lineTo(mX,0);

        horizontalPath.reset();
        horizontalPath.moveTo(mX,mY);
        horizontalPath.lineTo(getWidth(),mY);
        horizontalPath.moveTo(mX,mY);
        horizontalPath.lineTo(0,mY);

        canvas.drawPath(verticalPath,paint);
        canvas.drawPath(horizontalPath,paint);
    }
}
