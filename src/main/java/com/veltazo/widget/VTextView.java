/*
 * Draws a TextView's text turned a quarter turn, clockwise by default and counter-clockwise when
 * the vertical gravity is bottom, and swaps width and height during measurement so the layout
 * reserves room for the turned text.
 */
package com.veltazo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VTextView extends AppCompatTextView {
    final boolean rotateClockwise;

    public VTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int gravity = getGravity();
        // Bottom gravity selects the counter-clockwise direction and is replaced by top while the
        // horizontal bits are kept, so the text is laid out from the top before it is turned.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotateClockwise = false;
        } else {
            rotateClockwise = true;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        c.save();
        // Clockwise: shifting right by the width and rotating 90° puts the text's top edge along
        // the view's right side, reading downward. Counter-clockwise shifts down by the height and
        // rotates by -90°, so the text reads upward from the bottom.
        if (rotateClockwise) {
            c.translate(getWidth(), 0);
            c.rotate(90);
        } else {
            c.translate(0, getHeight());
            c.rotate(-90);
        }
        c.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        // Only the text layout is drawn here, because TextView's own onDraw is never called.
        if (getLayout() != null)
            getLayout().draw(c);
        c.restore();
    }

    // measure as horizontal text, then swap the sides for the rotated view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
    }
}
