package dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Base of the compass gauges (HorizontalCompassGauge, VerticalCompassGauge): the paints and sizes
 * they draw with, and the compass point names shown every 45 degrees. Sizes are in pixels, scaled
 * from dp.
 */
public class PitchNormalDrawer extends View {

    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    protected final Paint degreePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint directionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint needleOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint markerBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected float tickLength;
    protected float tickInset;
    protected float textMargin;
    protected float dotRadius;
    protected float needleHeight;
    protected float markerWidth;
    protected float directionOffset;
    protected float directionTextOffset;

    public PitchNormalDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        tickLength = dp(10, dm);
        tickInset = dp(6, dm);
        textMargin = dp(5, dm);
        dotRadius = dp(1.5f, dm);
        needleHeight = dp(60, dm);
        markerWidth = dp(12, dm);
        directionOffset = dp(16, dm);
        directionTextOffset = dp(12, dm);

        degreePaint.setColor(Color.WHITE);
        degreePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, dm));
        directionPaint.setColor(Color.WHITE);
        directionPaint.setTypeface(Typeface.DEFAULT_BOLD);
        directionPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(dp(1, dm));
        needlePaint.setStyle(Paint.Style.FILL);
        needleOutlinePaint.setColor(Color.BLACK);
        needleOutlinePaint.setStyle(Paint.Style.FILL);
        markerPaint.setStyle(Paint.Style.FILL);
        markerBackgroundPaint.setColor(Color.BLACK);
        markerBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    private static float dp(float value, DisplayMetrics dm) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm);
    }

    /**
     * Compass point for a multiple of 45 degrees, e.g. 0 is "N" and 225 is "SW".
     */
    protected String getDirectionName(int degree) {
        return DIRECTIONS[(((degree % 360) + 360) % 360) / 45];
    }

    protected String getDirectionLabel(int degree) {
        return getDirectionName(degree);
    }
}
