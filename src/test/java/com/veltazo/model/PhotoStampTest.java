package com.veltazo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.veltazo.util.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * The default (legacy) graphics mode keeps no pixels of drawn text, so a canvas shadow notes
 * each drawn string with its position on the target bitmap. Legacy Paint measures a text as one
 * pixel per character, whatever its size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoStampTest.TextNotingCanvas.class)
public class PhotoStampTest {

    private static final int WIDTH = 1000;
    private static final int HEIGHT = 500;

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dateAndWatermarkAreStampedInTheBottomCorners() {
        Photo photo = newPhoto();
        photo.setSign("SITE 7");
        photo.setDateVisibility(1);

        List<String> texts = drawnTexts(photo.overlayDateAndWatermark(blank(), context));

        // Outline first, then the fill, at the same place: 2% from the left and bottom edges.
        assertEquals(texts.toString(), 2, count(texts, "SITE 7@20,490"));
        String date = DateFormatter.formatPhotoDate(photo, context);
        int dateX = Math.round(WIDTH - (0.02f * WIDTH + date.length()));
        assertEquals(2, count(texts, date + "@" + dateX + ",490"));
    }

    @Test
    public void hiddenDateIsLeftOut() {
        Photo photo = newPhoto();
        photo.setSign("SITE 7");
        photo.setDateVisibility(0);

        List<String> texts = drawnTexts(photo.overlayDateAndWatermark(blank(), context));

        assertEquals(2, texts.size());
        assertEquals(2, count(texts, "SITE 7@20,490"));
    }

    @Test
    public void longProjectNameWrapsUpwardFromTheBottomMargin() {
        Photo photo = newPhoto();
        photo.setDateVisibility(0);
        String upperLine = "North abutment east wall south side of the deck";
        String bottomLine = "near the old pier";
        photo.setProjectName(upperLine + " " + bottomLine);

        // 100px wide: lines must stay under 47.5px (half the width less a 1/40 margin).
        Bitmap narrow = Bitmap.createBitmap(100, HEIGHT, Bitmap.Config.ARGB_8888);
        List<String> texts = drawnTexts(photo.overlayProjectNameAndDescription(narrow, context));

        // Right-aligned 2px from the edge; the bottom line sits on the 2% bottom margin and the
        // line above it is higher.
        int bottom = HEIGHT - HEIGHT * 2 / 100;
        assertEquals(texts.toString(), 2, count(texts, bottomLine + "@" + (100 - 2 - bottomLine.length()) + "," + bottom));
        String upper = drawnLineAbove(texts, bottom);
        assertTrue(texts.toString(), upper.startsWith(upperLine + "@" + (100 - 2 - upperLine.length()) + ","));
    }

    /**
     * A photo as the camera makes it: overlay settings from the preferences, new stamp layout.
     */
    private Photo newPhoto() {
        Photo photo = new Photo(context);
        photo.setPhotoVersion(PhotoVersion.NEW.getVersion());
        return photo;
    }

    private static Bitmap blank() {
        return Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }

    private static List<String> drawnTexts(Bitmap bitmap) {
        List<String> texts = new ArrayList<>();
        for (String line : org.robolectric.Shadows.shadowOf(bitmap).getDescription().split("\n")) {
            if (line.startsWith("text:")) {
                texts.add(line.substring(5));
            }
        }
        return texts;
    }

    private static int count(List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            if (t.equals(text)) {
                n++;
            }
        }
        return n;
    }

    private static String drawnLineAbove(List<String> texts, int y) {
        for (String t : texts) {
            int top = Integer.parseInt(t.substring(t.lastIndexOf(',') + 1));
            if (top < y) {
                return t;
            }
        }
        return "";
    }

    @Implements(Canvas.class)
    public static class TextNotingCanvas extends ShadowLegacyCanvas {
        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            appendDescription("\ntext:" + text + "@" + Math.round(x) + "," + Math.round(y));
        }
    }
}
