/*
 * Wraps BitmapDescriptorFactory and draws a direction arrow marker onto a fresh bitmap for each
 * call.
 */
package app.map.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/** Marker images. */
public final class BitmapDescriptors {

    /**
     * Side length in pixels of the square arrow bitmap.
     */
    private static final int ARROW_SIZE = 64;

    private BitmapDescriptors() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return BitmapDescriptorFactory.fromResource(resourceId);
    }

    /** A red arrow with a white outline, pointing up when angle is 0 and turned clockwise by angle degrees. */
    public static BitmapDescriptor arrowFromAngle(float angle) {
        Bitmap bitmap = Bitmap.createBitmap(ARROW_SIZE, ARROW_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float c = ARROW_SIZE / 2f;
        // Rotating about the centre, 32 by 32, turns the arrow in place; an angle of 90 points it
        // right.
        canvas.rotate(angle, c, c);
        Path arrow = new Path();
        // Tip at (32, 4), right foot at (52, 58), inner notch at (32, 46), left foot at (12, 58).
        arrow.moveTo(c, 4);
        arrow.lineTo(ARROW_SIZE - 12, ARROW_SIZE - 6);
        arrow.lineTo(c, ARROW_SIZE - 18);
        arrow.lineTo(12, ARROW_SIZE - 6);
        arrow.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawPath(arrow, paint);
        // The outline is drawn after the fill, so the white stroke lies on top of the red.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawPath(arrow, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
