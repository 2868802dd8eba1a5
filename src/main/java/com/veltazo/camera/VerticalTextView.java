/*
 * A TextView that draws its text turned a quarter turn, reading either top-down or bottom-up. The
 * constructor fixes the direction from the gravity set in XML, onMeasure swaps width and height so
 * the turned text gets room, and onDraw rotates the canvas before drawing the text layout. The min
 * and max text size, precision and private paint feed a bisection in getTextSize that finds the
 * largest size at which a string fits a given width.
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

public class VerticalTextView extends AppCompatTextView {
    /**
     * True rotates the canvas +90 degrees, false rotates it -90; set once in the constructor from
     * the gravity and read on every draw.
     */
    final boolean topDown;

    private static final String TAG = "Log";
    private static final boolean SPEW = false;
    /**
     * The bisection in getTextSize stops once its size range is narrower than this many pixels.
     */
    private static final float PRECISION = 0.5f;
    private static final int DEFAULT_MIN_TEXT_SIZE = 8;
    private void init()
    {

        mMinTextSize = DEFAULT_MIN_TEXT_SIZE;
        // init runs after the superclass constructor, so this takes the text size already applied
        // from the XML attributes.
        mMaxTextSize = getTextSize();
        mPrecision = PRECISION;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

    }

    private float mMinTextSize;
    public float getMinTextSize()
    {
        return mMinTextSize;
    }
    public void setMinTextSize( int minTextSize )
    {
        mMinTextSize = minTextSize;
    }

    private float mMaxTextSize;
    public float getMaxTextSize()
    {
        return mMaxTextSize;
    }
    public void setMaxTextSize( int maxTextSize )
    {
        mMaxTextSize = maxTextSize;
    }

    private float mPrecision;
    public float getPrecision()
    {
        return mPrecision;
    }

    public void setPrecision(float precision)
    {
        mPrecision = precision;
    }

    private Paint mPaint;
    /**
     * Returns early when the width is zero or less, or when the text already fits at mMaxTextSize;
     * otherwise it bisects from 0 to mMaxTextSize and raises the target to mMinTextSize if the
     * found size is smaller.
     */
    private void refitText(String text, int textWidth)
    {
        if ( textWidth <= 0 )
        {
            return;
        }
        //  Get the context and related objects to measure text size
        Context context = this.getContext();
        // getTextSize needs display metrics, so the system resources serve when there is no
        // context.
        Resources resources = Resources.getSystem();
        if ( context != null )
        {
            resources = context.getResources();
        }
        int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight() ;
        //  Start with the biggest text size
        float targetSize   = mMaxTextSize;
        float currentSize  = mMaxTextSize;
        //  Get the text paint with the right text size
        mPaint.set( this.getPaint() );
        mPaint.setTextSize( currentSize );
        //  Measure with the text at the current (largest) size
        float size = availableWidth;
        float requiredSize = mPaint.measureText( text );
        if( requiredSize <= size )
        {
            //  Text already fits in the available surface
            //  We can already stop measuring at this point
            return;
        }
        //  Search for the largest text size that fits
        float sizeMin = getTextSize(resources, text, availableWidth, 0, mMaxTextSize);
        if (sizeMin < mMinTextSize )
        {
            targetSize = mMinTextSize;
        }

    }

        /**
         * Bisects between textMinSize and textMaxSize, measuring the text at the midpoint each
         * time. COMPLEX_UNIT_PX leaves the value unchanged, so sizes are pixels. Example with
         * range 0..40 and precision 0.5: it tries 20; if too wide it recurses on 0..20 and tries
         * 10; if that is narrower it recurses on 10..20, and so on until the range is under 0.5.
         * Each step overwrites mPaint's text size.
         */
        private float getTextSize(final Resources resources, final String text,
                                  final float snippetWidth, final float textMinSize, final float textMaxSize) {
            final float textSize = (textMinSize + textMaxSize) / 2;
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize,
                    resources.getDisplayMetrics()));
            final float width = mPaint.measureText(text);
            // The lower bound only moves up when the text measured narrower than the width, so the
            // size returned here is either 0 or one that fit.
            if ((textMaxSize - textMinSize) < mPrecision) {
                return textMinSize;
            } else if (width > snippetWidth) {
                return getTextSize(resources, text, snippetWidth, textMinSize, textSize);
            } else if (width < snippetWidth) {
                return getTextSize(resources, text, snippetWidth, textSize, textMaxSize);
            } else {
                return textSize;
            }
        }

    @Override
    protected void onTextChanged(
            final CharSequence text, final int start,
            final int before, final int after )
    {
        super.onTextChanged( text, start, before, after );
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The specs are passed swapped, so the text is laid out as if unturned along the view's
        // height. A 100 px wide, 400 px tall slot measures the text 400 wide by 100 tall, and the
        // result is swapped back to the view's real orientation.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    public VerticalTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
        int gravity = getGravity();
        // Bottom vertical gravity selects bottom-up drawing and replaces the vertical part with
        // TOP while keeping the horizontal part.
        if(Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
        {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        }
        else
        {
            // Any other gravity, including none, becomes CENTER, which drops the horizontal part
            // too.
            setGravity(Gravity.CENTER);
            topDown = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The text layout is drawn directly instead of through super.onDraw, so the paint's color
        // and drawable state are set by hand here.
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        // Top-down moves the origin to the top-right corner and turns 90 degrees clockwise, so the
        // layout's x axis runs down the view. Bottom-up moves it to the bottom-left and turns
        // counter-clockwise, so x runs up.
        if (topDown){
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // The layout can be null before the first measure pass, and then nothing is drawn.
        if (getLayout() != null)
            getLayout().draw(canvas);

        // Undoes the translate and rotate so later drawing on this canvas is not turned.
        canvas.restore();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }



}
