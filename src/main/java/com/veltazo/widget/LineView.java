/*
 * Draws one curved stroke, a quadratic curve bent toward the view's centre, whose ends show a roll
 * angle. animateToAngle picks which pair of edges the ends sit on from the view's aspect and the
 * angle's range. It computes the target end position and animates there from the last one over 100
 * ms linearly. Each frame rebuilds the path and paint, and onDraw only strokes them. The color
 * setters change the red, green and blue fields used on the next frame.
 */
package com.veltazo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.veltazo.util.DisplayUtils;

public class LineView extends View {

    private DisplayUtils dpConverter = new DisplayUtils(getContext());

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

    private Path path = new Path();

    /**
     * Positions along whichever edges the ends sit on; currentX at 0 means not yet set, so the
     * helpers then start from the centre.
     */
    private int currentX;
    private int targetX;
    private float currentAngle;

    private short red;
    private short green;
    private short blue;

    private int viewWidth;
    private int viewHeight;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Puts the ends on the top and bottom edges. Because tan(-a) = -tan(a), the target is W/2 +
     * tan(angle)*H/2; on a 1080x1920 view at 10 degrees that is 540 + 0.176*960 ≈ 709.
     */
    private void computeHorizontalEndpoints(float angle) {
        if (currentX == 0) {
            currentX = getWidth()/2; //initial value
        }
        viewHeight = getHeight();
        viewWidth = getWidth();
        double tan = Math.tan(-Math.toRadians(angle));
        this.targetX = (int) (float) (viewWidth/2 - tan * viewHeight / 2.0);
    }

    /**
     * Puts the ends on the left and right edges, and the result is a y position, H/2 + tan(90 -
     * angle)*W/2. At 60 degrees on a 1080x1920 view that gives 960 + 0.577*540 ≈ 1272.
     */
    private void computeVerticalEndpoints(float angle) {
        angle = 90 - angle;

        if (currentX == 0) {
                currentX = getWidth()/2; //initial value
        }
        viewHeight = getHeight();
        viewWidth = getWidth();
        double tan = Math.tan(-Math.toRadians(angle));
        this.targetX = (int) (float) (viewHeight/2 - tan * viewWidth / 2.0);
    }

    public void animateToAngle(final float angle) {
        final Canvas canvas = new Canvas();
        // Portrait means width < height. There, |angle| under 45 or between 135 and 260 uses
        // top/bottom ends; in landscape the top/bottom ranges are under 60 or between 110 and 250.
        if ( this.getWidth() < this.getHeight()) { //portrait
            if ((Math.abs(angle) < 45) || ((Math.abs(angle) > 135) && (Math.abs(angle) < 260)))
                computeHorizontalEndpoints(angle);
            else
                computeVerticalEndpoints(angle);
        } else {
            if ((Math.abs(angle) > 110 && (Math.abs(angle) < 250) ) || (Math.abs(angle) < 60))
                computeHorizontalEndpoints(angle);
            else
                computeVerticalEndpoints(angle);
        }

        // When the old and new angles sit on opposite sides of a boundary, the start jumps to the
        // target. This keeps the animation from sliding between positions measured along different
        // edges.
        if ( this.getWidth() < this.getHeight() ) {
            if (((Math.abs(this.currentAngle) <= 45) && (Math.abs(angle) > 45)) ||
                    ((Math.abs(angle) <= 45) && (Math.abs(this.currentAngle) > 45)))
                this.currentX = this.targetX;
            if (((Math.abs(this.currentAngle) <= 135) && (Math.abs(angle) > 135)) ||
                    ((Math.abs(angle) <= 135) && (Math.abs(this.currentAngle) > 135)))
                this.currentX = this.targetX;
            if (((Math.abs(this.currentAngle) <= 260) && (Math.abs(angle) > 260)) ||
                    ((Math.abs(angle) <= 260) && (Math.abs(this.currentAngle) > 260)))
                this.currentX = this.targetX;
        } else {
            if (((Math.abs(this.currentAngle) <= 110) && (Math.abs(angle) > 110)) ||
                    ((Math.abs(angle) <= 110) && (Math.abs(this.currentAngle) > 110)))
                this.currentX = this.targetX;
            if (((Math.abs(this.currentAngle) <= 250) && (Math.abs(angle) > 250)) ||
                    ((Math.abs(angle) <= 250) && (Math.abs(this.currentAngle) > 250)))
                this.currentX = this.targetX;
            if (((Math.abs(this.currentAngle) <= 60) && (Math.abs(angle) > 60)) ||
                    ((Math.abs(angle) <= 60) && (Math.abs(this.currentAngle) > 60)))
                this.currentX = this.targetX;
        }

        ValueAnimator animator = ValueAnimator.ofInt(currentX, targetX);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();

                path = new Path();
                paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
                if ( getWidth() < getHeight() ) {
                    // In portrait, |angle| 45..135 gives ends (0, val) and (W, H - val), with the
                    // sign choosing the starting end. Below 45 the ends are (val, 0) and (W - val,
                    // H), and above 135 that curve is traced from the bottom.
                    if (!(Math.abs(angle) < 45) && !(Math.abs(angle) > 135)) {
                        if (angle < 0) {
                            path.moveTo(0, val);
                            path.quadTo(getWidth() / 2, getHeight() / 2, getWidth(), getHeight()/2 + getHeight()/2 - val);
                        } else {
                            path.moveTo(getWidth(), getHeight()/2 + getHeight()/2 - val);
                            path.quadTo(getWidth() / 2, getHeight() / 2, 0, val);
                        }
                    } else if (Math.abs(angle) < 45) {
                        path.moveTo(val, 0);
                        path.quadTo(getWidth() / 2, getHeight() / 2, getWidth() / 2 + (getWidth() / 2 - val), getHeight());
                    } else {
                        path.moveTo(getWidth()/2 + (getWidth()/2 - val), getHeight());
                        path.quadTo(getWidth() / 2, getHeight() / 2, val, 0);
                    }
                } else {
                    // This condition holds for |angle| of at least 60 and either at most 110 or at
                    // least 250, which gives left/right ends. Under 60 the path runs from the
                    // bottom edge up to (val, 0), and between 110 and 250 it runs from the top.
                    if (!(Math.abs(angle) < 60) && (!(Math.abs(angle) > 110) || !(Math.abs(angle) < 250))) {
                        if (angle < 0) {
                            path.moveTo(getWidth(), getHeight()/2 + getHeight()/2 - val);
                            path.quadTo(getWidth() / 2, getHeight() / 2, 0, val);
                        } else {
                            path.moveTo(0, val);
                            path.quadTo(getWidth() / 2, getHeight() / 2, getWidth(), getHeight()/2 + getHeight()/2 - val);
                        }
                    } else if (Math.abs(angle) < 60) {
                        path.moveTo(getWidth()/2.0f + ((getWidth()/2.0f) - val), getHeight());
                        path.quadTo(getWidth() / 2.0f, getHeight() / 2.0f, val, 0);
                    } else {
                        path.moveTo(val, 0);
                        path.quadTo(getWidth() / 2, getHeight() / 2, getWidth() / 2 + (getWidth() / 2 - val), getHeight());
                    }
                }
                // Full alpha is always used, so the alpha passed to setColor has no effect.
                paint.setARGB(255,red,green,blue);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(dpConverter.dpToPx(1));
                canvas.save();
                canvas.translate(val, 0);
                canvas.restore();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(100);
        animator.start();

        // Set at once rather than when the animation ends, so a call arriving mid-animation starts
        // from this target.
        this.currentX = this.targetX;
        this.currentAngle = angle;
    }

    public void setBlue() {
        this.blue = 0;
        this.red = 0;
        this.green = 255;
        invalidate();
    }

    public void setRed() {
        this.blue = 0;
        this.red = 255;
        this.green = 0;
        invalidate();
    }

    public void setOrange() {
        this.blue = 0;
        this.red = 255;
        this.green = 165;
        invalidate();
    }

    /**
     * Roll crosshair off level: the line is drawn red.
     */
    public void setSingleVisibleState() {
        setRed();
    }

    /**
     * Roll crosshair level: the line is drawn green, as setBlue does.
     */
    public void setBothVisibleState() {
        setBlue();
    }

    /**
     * Moves the line to the given roll angle in degrees, as animateToAngle does.
     */
    public void setRollAngle(float angle) {
        animateToAngle(angle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        this.blue = (short) Color.blue(color);
        this.red = (short) Color.red(color);
        this.green = (short) Color.green(color);
        invalidate();
    }

}
