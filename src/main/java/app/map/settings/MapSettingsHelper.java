package app.map.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.maps.android.ui.IconGenerator;

/** Makes the text labels drawn on export maps, with the padding, style and background set here. */
public class MapSettingsHelper {

    private final IconGenerator iconGenerator;

    public MapSettingsHelper(Context context) {
        iconGenerator = new IconGenerator(context);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        iconGenerator.setContentPadding(left, top, right, bottom);
    }

    /** One of IconGenerator's STYLE_ values. */
    public void setType(int style) {
        iconGenerator.setStyle(style);
    }

    /** The label background; null draws the text alone. */
    public void setCallback(Drawable background) {
        iconGenerator.setBackground(background);
    }

    public Bitmap createTextBitmap(CharSequence text) {
        return iconGenerator.makeIcon(text);
    }
}
