/*
 * A TextView drawn rotated by a quarter turn, which shrinks its text so that it fits along three
 * quarters of the view's height. Measuring swaps the specs, and onDraw rotates the canvas. XML
 * bottom gravity makes the text read upward; any other gravity makes it read downward. Refitting
 * runs on every text change and whenever the view becomes visible.
 */
package com.veltazo.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

public class VerticalCompasTextView extends AppCompatTextView {
    private static final String TAG = "Log";
    private static final boolean SPEW = false;
    /**
     * True when the text reads top to bottom; false only when the XML gravity was bottom.
     */
    final boolean topDown;

    private void init() {
        // The text size from XML becomes the ceiling for fitting, so the fitted size never grows
        // past it.
        mMinTextSize = DEFAULT_MIN_TEXT_SIZE;
        mMaxTextSize = getTextSize();

        mPrecision = PRECISION;

        mPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

    }

    public float getMinTextSize() {
        return mMinTextSize;
    }

    public void setMinTextSize(int minTextSize) {
        mMinTextSize = minTextSize;
    }

    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    public void setMaxTextSize(int minTextSize) {
        mMaxTextSize = minTextSize;
    }

    public float getPrecision() {
        return mPrecision;
    }

    public void setPrecision(float precision) {
        mPrecision = precision;
    }

    // Attributes

    private Paint mPaint;
    private float mMaxTextSize;
    private float mMinTextSize;
    private float mPrecision;

    private static final float PRECISION = 0.5f;
    private static final int DEFAULT_MIN_TEXT_SIZE = 8;

    private void refitText(String text, int textWidth) {
        if (textWidth <= 0)
            return;
        Context context = getContext();
        Resources r = (null == context) ? Resources.getSystem() : context
                .getResources();
        // The run length is the passed width minus horizontal padding; for example, a 400 px tall
        // view passes 300, and with 10 px padding on each side the target is 280.
        int targetWidth = textWidth - this.getPaddingLeft()
                - this.getPaddingRight();
        float hi = mMaxTextSize;
        float lo = mMaxTextSize;
        if (null != context) {
            r = context.getResources();
        }
        mPaint.set(this.getPaint());

        mPaint.setTextSize(hi);
        // Text that fits at the maximum size keeps that size; only text that is too wide is
        // searched, over the range from 0 up to the maximum.
        if (mPaint.measureText(text) > targetWidth) {
            hi = getTextSize(r, text, targetWidth, 0, lo);
            if (hi < mMinTextSize)
                hi = mMinTextSize;
        }

        // The applied size is 3 px below the fitted one but not below the minimum, so a fit at
        // 20 px sets 17 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(hi - 3, mMinTextSize));

    }

    // Binary search for the text size that fits the target width
    private float getTextSize(Resources r, String text, float targetWidth,
                              float lo, float hi) {

        // Each call halves the range [lo, hi] at its midpoint; from 0 to 40 with precision 0.5 the
        // range shrinks through 40, 20, 10, 5, 2.5, 1.25, 0.625 and 0.3125, so the eighth call
        // returns lo.
        float h = (lo + hi) / 2.0f;
        float intervalo = hi - lo;
        int flags = TypedValue.COMPLEX_UNIT_PX;

        mPaint.setTextSize(TypedValue
                .applyDimension(flags, h, r.getDisplayMetrics()));

        float twidth = mPaint.measureText(text);

        if (intervalo < mPrecision) {
            // lo is the largest size measured as fitting, or 0 if none did; the caller raises that
            // result to the minimum.
            return lo;
        }

        if (twidth > targetWidth) {

            return getTextSize(r, text, targetWidth, lo, h);
        } else if (twidth < targetWidth) {

            return getTextSize(r, text, targetWidth, h, hi);
        }
        return h;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // The height is used because the text runs along the view's height once rotated, and three
        // quarters of it is the fitting target.
        refitText(text.toString(), this.getHeight() * 3 / 4);
    }

    public VerticalCompasTextView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
        int gravity = getGravity();
        if (Gravity.isVertical(gravity)
                && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                    | Gravity.TOP);
            topDown = false;
        } else {
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            topDown = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with swapped specs and then swapping the result gives the rotated footprint:
        // text measured at 200 by 40 reports 40 wide and 200 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        canvas.save();

        if (topDown) {
            // Moving the origin to the top-right corner and turning clockwise lays the lines top
            // to bottom; the other branch starts at the bottom-left corner and turns
            // counterclockwise.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        if (getLayout() != null) {
            getLayout().draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible refits with the current height, which can differ from the height used
        // at the last text change.
        if (visibility == View.VISIBLE)
            refitText(getText().toString(), this.getHeight() * 3 / 4);
    }
}
