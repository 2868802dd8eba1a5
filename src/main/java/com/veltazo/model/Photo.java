/*
 * Holds one captured photo as an ORMLite row and a Parcelable. The record covers location, sensor
 * angles, camera settings, overlay styling and upload state, and the class also renders and saves
 * the photo's images. The Context constructor copies the current overlay preferences from
 * OverlayPrefs, stamps the time and chooses the stamped and original file paths; savePhotos then
 * decodes the camera JPEG, rotates it by orientation, stores the row and writes both paths.
 * overlayProjectNameAndDescription and overlayDateAndWatermark draw text, a gradient band and
 * angle markers onto bitmaps, sharing the canvasHalfWidth wrap width and the sharedPreferences
 * field, which each sets before the helpers that read them. saveOriginalPhoto publishes a copy to
 * the shared Pictures collection with EXIF, and writeToParcel must keep the exact order that
 * CREATOR reads back.
 */
package com.veltazo.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.veltazo.R;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.veltazo.db.HelperFactory;
import com.veltazo.util.BitmapDrawHelper;
import com.veltazo.util.DateFormatter;
import com.veltazo.util.DrawableBitmapKt;
import com.veltazo.util.ImageUtil;
import com.veltazo.util.SwipeAngleHelper;
import kotlin.Pair;
import kotlin.Unit;
import overlay.OverlayPrefs;
import app.photo.PhotoUtils;
import app.upload.UploadError;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@DatabaseTable
public class Photo implements Parcelable {
    private static final String TAG = Photo.class.getSimpleName();

    /**
     * Values for dateVisibility: overlayDateAndWatermark draws the date only when it equals
     * DATE_VISIBLE, and overlayProjectNameAndDescription reserves no date space when it equals
     * DATE_INVISIBLE.
     */
    public static final int DATE_INVISIBLE = 0;
    public static final int DATE_VISIBLE = 1;

    /**
     * Stored codes for captureMode; setCameraMode and getCameraMode translate between them and the
     * CameraMode enum, so the numbers must stay stable for rows already in the database.
     */
    private static final int COMPASS_MODE = 0;
    private static final int BUILDING_MODE = 1;
    private static final int STREET_MODE = 2;
    /**
     * Assigned by the database on first create, so it is null on a fresh object until savePhoto
     * has run createOrUpdate; writeToParcel unboxes it and needs it set.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * Watermark text drawn at the bottom left; setSign(Context) stores null for a blank preference
     * and getSign turns null into an empty string.
     */
    @DatabaseField
    private String sign;
    //Description
    @DatabaseField
    private String description;
    /**
     * Capture time in epoch milliseconds, set by the Context constructor; formatDate and
     * writeToParcel unbox it, so it must not be null there.
     */
    @DatabaseField
    private Long date;
    //Project name
    @DatabaseField
    private String title;
    /**
     * Absolute path of the stamped copy from saveStampedUrl, while originUrl holds the path of the
     * original from saveOriginalUrl; savePhotos writes to both.
     */
    @DatabaseField
    private String url;
    @DatabaseField
    private String originUrl;
    /**
     * Boxed so the column can hold null; getLongitude and getLatitude report a missing value as 0,
     * while writeToParcel unboxes the raw fields and needs them set.
     */
    @DatabaseField
    private Double longitude;
    @DatabaseField
    private Double latitude;
    @DatabaseField
    private int altitude;
    @DatabaseField
    private int bearing;
    /**
     * Orientation code 1 to 4; rotateBasedOnOrientation and saveOriginalPhoto use it to decide
     * whether and which way to turn a bitmap, and savePhotos turns the preview bitmap by 270
     * degrees for 3 and 4.
     */
    @DatabaseField
    private int orientation;
    @DatabaseField
    private int accuracy;
    @DatabaseField
    private boolean trueNorth;
    /**
     * Selection flag held only in memory: it has no column and is not parcelled, so a reloaded or
     * unparcelled photo starts unchecked.
     */
    private boolean checked;
    @DatabaseField
    private String city;
    @DatabaseField
    private String unitOfMesure;
    @DatabaseField
    private String address;
    @DatabaseField
    private String fullAddress;
    @DatabaseField
    private String userComment;
    @DatabaseField
    private int exposureMode;
    @DatabaseField
    private int flash;
    @DatabaseField
    private float focalLength;
    @DatabaseField
    private String focalLengthIn35mm;
    @DatabaseField
    private String fNumber;
    @DatabaseField
    private int meteringMode;
    @DatabaseField
    private int whiteBalance;
    /**
     * Note size in the 10 to 20 range used by the switches in getNotesTextScaleValue and
     * getNotesFontSize; values outside their cases fall back to scale 1 and the notes_size_12
     * dimension.
     */
    @DatabaseField
    private int notesFontSize;
    @DatabaseField
    private int captureMode;
    @DatabaseField
    private String coordinates;
    /**
     * Gradient strength in percent: 0 turns the background band off, and createBackgroundGradient
     * maps the value onto the 0 to 255 drawable alpha.
     */
    @DatabaseField
    private int overlayAlpha;
    @DatabaseField
    private int dateVisibility;
    /**
     * Kept as an int because the column stores 1 or 0; isUploadingAvailable treats exactly 1 as
     * true. Both short constructors set it to 1.
     */
    @DatabaseField
    private int isUploadingAvailable;
    @DatabaseField
    private int originalPhotoCloud;
    @DatabaseField
    private int stampedPhotoCloud;
    @DatabaseField
    //check if uploading successful
    private int isOriginalPhotoUploaded;
    @DatabaseField
    private int isStampedPhotoUploaded;
    /**
     * Numeric codes from UploadError.getCode, turned back into UploadError values by the getters
     * through fromCode.
     */
    @DatabaseField
    private int originalPhotoUploadingError;
    @DatabaseField
    private int stampedPhotoUploadingError;
    /**
     * Text color index: 0 gives a white fill with a black outline, 1 an app green fill, 2 a black
     * fill with a white outline; other values leave the Paint defaults.
     */
    @DatabaseField
    private int paintColor;
    /**
     * Ordinal of the date mode preference, so reordering the enum that provides it changes what
     * stored values mean.
     */
    @DatabaseField
    private int dateMode;
    @DatabaseField
    private String dateFormat;
    @DatabaseField
    private String dateSeparator;
    @DatabaseField
    private int coordinatesFormat;
    @DatabaseField
    private int originalPhotoUrl;
    @DatabaseField
    private boolean is24Date;
    @DatabaseField
    private boolean isTimeZoneShown;

    @DatabaseField
    private float azimuth;
    @DatabaseField
    private float pitch;
    @DatabaseField
    private float roll;

    /**
     * Visibility flags stored as 1 or 0; the is...Visible getters test for exactly 1, and
     * setInitialTiltRollCrosshairVisible fills all three from preferences.
     */
    @DatabaseField
    private int isCrosshairVisible;
    @DatabaseField
    private int isRollVisible;
    @DatabaseField
    private int isTiltVisible;
    /**
     * Size index 0, 1 or 2 that picks the roll and pitch text dimension in getTiltTollTextSize and
     * the icon coefficient in overlayProjectNameAndDescription; other values act as 0.
     */
    @DatabaseField
    private int tiltRollSize;
    /**
     * Crosshair arm selector: 1 gives arms of 10% of the image width, any other value 5%.
     */
    @DatabaseField
    private int crossHairSize;

    /**
     * Compared with PhotoVersion.NEW in overlayProjectNameAndDescription to choose between
     * screen-scaled dimension font sizes and the older sizing that fits the date text.
     */
    @DatabaseField
    private int photoVersion;

    /**
     * Stored as 1 or 0; getIsGpsLocked treats only 1 as locked.
     */
    @DatabaseField
    private int isGpsLocked;

    public String bearingDirection;

    /**
     * Marks the row as eligible for upload; the no-argument and Context constructors run it, but
     * the full constructor does not, because it takes the flag as an argument.
     */
    private void unlockUploadingAbilityForThisPhoto() {
        isUploadingAvailable = 1;
    }

    private String originalPhotoPath;

    private String signedPhotoPath;

    /**
     * Set by both overlay methods before drawing; calculateOverlayHeight reads the time-format
     * switch from it, so it must be assigned before that helper runs.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Scratch width of the last measured text, overwritten by each drawing step.
     */
    private float textWidth;
    /**
     * Maximum width of one text line: half the canvas width minus a fortieth of it, so a 4000 px
     * wide image gives 2000 - 100 = 1900 px. splitText, trimTextWithoutSpaces and
     * calculateOverlayHeight read it, so an overlay method must set it first.
     */
    private float canvasHalfWidth;


    /**
     * ORMLite needs a no-argument constructor to build objects for the rows it loads.
     */
    public Photo() {
        unlockUploadingAbilityForThisPhoto();
    }

    /**
     * Snapshot of the current overlay preferences for a new capture. The date is set before the
     * two path methods run, but those methods read the clock themselves, so the file names come
     * from their own time readings rather than from date.
     */
    public Photo(Context context) {
        unlockUploadingAbilityForThisPhoto();
        setPaintColor(context);
        setDateMode(context);
        setDateFormat(context);
        setDateSeparator(context);
        setIs24Date(context);
        setTimeZoneShown(context);
        setSign(context);
        setNotesFontSize(context);
        setTiltRollSize(context);
        setCrossHairSize(context);
        setInitialTiltRollCrosshairVisible(context);
        setOverlayAlpha(context);
        setDate(System.currentTimeMillis());
        saveOriginalUrl(context);
        saveStampedUrl(context);
    }

    /**
     * savePhotos calls onPhotoSaved once per call: with the preview bitmap and true when both
     * files were written, or with null and false on any failure.
     */
    public interface PhotoTakenListener {
        void onPhotoSaved(Bitmap bitmap, boolean isBitmapProcessed);
    }

    public interface PhotoSavedListener {
        void onPhotoSavedToGallery(Photo photo);
    }

    private Locale currentLocale;

    /**
     * Loads the overlay gradient drawable and applies a percent alpha: 50 becomes (int)(0.5 * 255)
     * = 127 and 100 becomes 255.
     */
    private Drawable createBackgroundGradient(int alpha, Context context) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_overlay_gradient, null);

        drawable.setAlpha((int) ((alpha / 100f) * 255));

        return drawable;
    }

    /**
     * Paths are under the app's external Pictures directory: originals go in Veltazo/Origin,
     * stamped copies (saveStampedUrl) in Veltazo. Names are "image-" plus the current time in
     * the getIsoFormat pattern. Locale.ENGLISH keeps the name independent of the device locale.
     * Each method reads the clock itself, so the two names can differ when the time changes
     * between the calls. An ignored mkdirs result means an existing directory is accepted.
     */
    public void saveOriginalUrl(Context context) {
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator +
                "Veltazo" + File.separator + "Origin";
        File newDir = new File(path);
        @SuppressWarnings("unused") boolean makedir = newDir.mkdirs();
        String name = new SimpleDateFormat(
                OverlayPrefs.DateFormatModel.isoFormat().getTitle(),
                Locale.ENGLISH
        )
                .format(new Date());
        File photoFile = new File(path);
        @SuppressWarnings("unused") boolean makedirs = photoFile.mkdirs();

        File filePath = new File(photoFile, "image-" + name + ".jpg");
        setOriginUrl(filePath.getAbsolutePath());
    }

    /**
     * Same layout as saveOriginalUrl, but directly in the Veltazo folder; its result becomes url,
     * which savePhotos writes before originUrl.
     */
    public void saveStampedUrl(Context context) {
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator +
                "Veltazo";

        File newDir = new File(path);
        @SuppressWarnings("unused") boolean makedir = newDir.mkdirs();
        String name = new SimpleDateFormat(OverlayPrefs.DateFormatModel.isoFormat().getTitle(),
                Locale.ENGLISH).format(new Date());
        File photoFile = new File(path);
        @SuppressWarnings("unused") boolean makedirs = photoFile.mkdirs();

        File filePath = new File(photoFile, "image-" + name + ".jpg");
        setUrl(filePath.getAbsolutePath());
    }

    /**
     * Formats with a 24-hour pattern in the device locale and then removes every dot, so locales
     * whose month abbreviations end in a dot lose it; calculateOverlayHeight and the old font
     * sizing measure this text.
     */
    public static String formatDate(Long date0, Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", currentLocale);
        String date = simpleDateFormat.format(new Date(date0));
        date = date.replaceAll("\\.", "");
        return date;
    }

    /**
     * 12-hour variant with an AM/PM marker and no seconds; dots are stripped the same way, so a
     * marker written with dots comes out without them.
     */
    public static String formatDate12(Long date0, Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", currentLocale);
        String date = simpleDateFormat.format(new Date(date0));
        date = date.replaceAll("\\.", "");
        return date;
    }

    /**
     * Breaks text that has no spaces into chunks that fit canvasHalfWidth by measuring growing
     * prefixes. Empty text measures 0, so the chunk count is 0 and the list comes back empty;
     * splitText calls it only for words wider than the limit, which yields at least one chunk.
     */
    private List<String> trimTextWithoutSpaces(Paint paint, String text) {
        final List<String> trimmedTextList = new ArrayList<>();
        float lineSize = paint.measureText(text);
        // Expected number of chunks, rounded up: text 4500 px wide with a 1900 px limit gives
        // ceil(2.37) = 3.
        int howMuchLang = (int) Math.ceil(lineSize / canvasHalfWidth);
        int currentLang = 0;
        int length = 0;
        while (currentLang < howMuchLang) {
            currentLang++;
            // The last pass adds whatever text remains, without measuring it.
            if (currentLang == howMuchLang) {
                trimmedTextList.add(text);
                break;
            }
            for (int i = 0; i < text.length(); i++) {
                // length keeps the longest prefix length that still fits; when a prefix reaches
                // the limit, the fitting part is emitted and cut from the front of text.
                if (paint.measureText(text.substring(0, i)) < canvasHalfWidth) {
                    length = i;
                } else {
                    trimmedTextList.add(text.substring(0, length));
                    text = text.substring(length);
                }
            }
        }
        return trimmedTextList;
    }

    /**
     * Greedy word wrap on single spaces, measured with paint against canvasHalfWidth. With a 1900
     * px limit and words 800, 700 and 900 px wide, the first two join into one line and the third
     * does not fit, so it starts a second line. Text without spaces goes to trimTextWithoutSpaces.
     * Callers reverse the result to draw it bottom-up.
     */
    private List<String> splitText(Paint paint, String text) {
        List<String> listTrim = new ArrayList<>();
        List<String> textArray = Arrays.asList(text.split(" "));
        StringBuilder textToDraw = new StringBuilder();
        if (text.contains(" ")) {
            for (int i = 0; textArray.size() > i; i++) {
                // The candidate is measured with a space in front even when the line is empty, so
                // a word fits here only if it fits together with that space.
                if (paint.measureText(textToDraw + " " + textArray.get(i)) < canvasHalfWidth) {
                    if (textToDraw.toString().isEmpty()) {
                        textToDraw.append(textArray.get(i));
                    } else {
                        textToDraw.append(" ").append(textArray.get(i));
                    }
                } else if (paint.measureText(textToDraw.toString()) < canvasHalfWidth && paint.measureText(textArray.get(i)) < canvasHalfWidth) {
                    if (!textToDraw.toString().isEmpty()) {
                        listTrim.add(textToDraw.toString());
                        textToDraw.setLength(0);
                        textToDraw.append(textArray.get(i));
                    }
                } else if (paint.measureText(textToDraw.toString()) < canvasHalfWidth && paint.measureText(textArray.get(i)) > canvasHalfWidth) {
                    if (!textToDraw.toString().isEmpty()) {
                        listTrim.add(textToDraw.toString());
                        textToDraw.setLength(0);
                    }
                    List<String> longString = trimTextWithoutSpaces(paint, textArray.get(i));

                    textToDraw.append(longString.get(longString.size() - 1));
                    longString.remove(longString.get(longString.size() - 1));
                    listTrim.addAll(longString);
                }
            }
            // Flushes the line still in progress, which the loop never closes.
            if (!textToDraw.toString().isEmpty()) {
                listTrim.add(textToDraw.toString());
            }
        } else {
            listTrim = trimTextWithoutSpaces(paint, text);
        }
        return listTrim;
    }

    private void setShadowLayer(Paint paint, Context context) {
        int right = paintColor;
        paint.setShadowLayer(17, 0, 0, BitmapDrawHelper.INSTANCE.getContrastColor(right, context));
    }

    /**
     * Builds the comment from the null-safe getters, so missing values become empty strings, for
     * example "PROJECT NAME:  DESCRIPTION: " when both are unset.
     */
    public void createUserComment() {
        userComment = "PROJECT NAME: " + getProjectName() + " DESCRIPTION: " + getDescription();
    }

    /**
     * Stores this row with createOrUpdate, then writes the bitmap to path as a quality-100 JPEG. A
     * database error is only printed and the file is still written; the method returns false when
     * opening or writing the file throws IOException.
     */
    private boolean savePhoto(Bitmap bitmap, String path) {
        try {
            try {
                HelperFactory.getHelper().getPhotoDao().createOrUpdate(this);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            File file = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Decodes the camera bytes and writes the same rotated image to url and then originUrl; both
     * writes run even if the first fails, because each result is stored before they are combined.
     * The listener gets realBitmapToTakePhotoService, turned 270 degrees for orientation 3 or 4,
     * only when both writes returned true. data must be non-null; undecodable or zero-sized images
     * report null and false.
     */
    public void savePhotos(byte[] data, Bitmap realBitmapToTakePhotoService, PhotoTakenListener listener) {
        Bitmap bitmapTaken = BitmapFactory.decodeByteArray(data,
                0,
                data.length);
        if (bitmapTaken != null) {
            if ((bitmapTaken.getHeight() > 0) && (bitmapTaken.getWidth() > 0)) {
                // Each call rotates a fresh copy from bitmapTaken; savePhoto also persists the row
                // each time, so the second call updates the row the first one created.
                boolean proccessedBitmap = savePhoto(rotateBasedOnOrientation(bitmapTaken),
                        getUrl());
                boolean originPhoto = savePhoto(rotateBasedOnOrientation(bitmapTaken),
                        getOriginUrl());
                if (originPhoto && proccessedBitmap) {
                    listener.onPhotoSaved((orientation == 3 || orientation == 4)
                            ? rotateImage(realBitmapToTakePhotoService, 270f) : realBitmapToTakePhotoService, true);
                } else {
                    listener.onPhotoSaved(null, false);
                }
            } else {
                listener.onPhotoSaved(null, false);
            }
        } else {
            listener.onPhotoSaved(null, false);
        }
    }

    public String getProjectName() {
        return title == null ? "" : title;
    }

    /**
     * Draws the project name, description, gradient band, roll and pitch values and crosshair
     * straight onto bp, which must be mutable for Canvas, and returns the same object; a null bp
     * is returned unchanged. The project name is right-aligned above the date block and the
     * description left-aligned above the sign block, matching where overlayDateAndWatermark puts
     * the date and the sign.
     */
    public Bitmap overlayProjectNameAndDescription(Bitmap bp, Context bitmapDrawHelper) {
        if (bp != null) {
            Canvas canvas = new Canvas(bp);
            int height = canvas.getHeight();
            int width = canvas.getWidth();
            // Must be set before any splitText or calculateOverlayHeight call below.
            canvasHalfWidth = (canvas.getWidth() / 2f) - (canvas.getWidth()/40f);

            String projectName = getProjectName();
            String description = getDescription();
            String sign = getSign();//watermark
            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

            int notesMarginInsideText;
            // New-version photos scale a dimension by image width over screen width; older ones
            // size the text so the formatted date fills 40% of the shorter image side.
            if (this.photoVersion == PhotoVersion.NEW.getVersion()) {
                notesMarginInsideText = getNotesFontSize(
                        width,
                        bitmapDrawHelper.getResources().getDisplayMetrics().widthPixels,
                        bitmapDrawHelper
                );
            } else {
                if (width < height) {
                    notesMarginInsideText = getNotesFontSizeOld(formatDate(this.date, bitmapDrawHelper), width);
                } else {
                    notesMarginInsideText = getNotesFontSizeOld(formatDate(this.date, bitmapDrawHelper), height);
                }
            }
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            // Assigned here because calculateOverlayHeight reads it later in this method.
            sharedPreferences = bitmapDrawHelper.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);

            switch (paintColor) {
                case 0: {
                    textPaint.setColor(
                            ContextCompat.getColor(bitmapDrawHelper, R.color.white)
                    );
                    shadowPaint.setColor(Color.BLACK);

                    break;
                }
                case 1: {
                    textPaint.setColor(
                            ContextCompat.getColor(bitmapDrawHelper, R.color.app_green)
                    );
                    shadowPaint.setColor(Color.BLACK);
                    break;
                }
                case 2: {
                    textPaint.setColor(
                            ContextCompat.getColor(bitmapDrawHelper, R.color.black)
                    );
                    shadowPaint.setColor(Color.WHITE);
                    break;
                }
            }

            textPaint.setTextSize(notesMarginInsideText);
            shadowPaint.
                    setTextSize(notesMarginInsideText);
            // Each text is drawn twice: first with this stroked paint as an outline, then with
            // textPaint as the fill, which gives a contrasting border.
            shadowPaint.setStyle(Paint.Style.STROKE);
            shadowPaint.setStrokeWidth(BitmapDrawHelper.INSTANCE.toScaleFactor(canvas.getWidth()));

            String dates = DateFormatter.formatPhotoDate(this, bitmapDrawHelper);

            // Layout margins as shares of the image: bottom 2% of height, edge 2% of width, and a
            // sign/date gap of 0.5% of height. For 4000 x 3000 these are 60, 80 and 15 px.
            int dmargin_bottom = (int) ((float) (2 * height) / 100);
            int marginEdge = (int) ((float) (2 * width) / 100);
            int marginBetweenSignDate = (int) ((float) (height) * 0.005);

            // Line spacing for multi-line project name and description
            double lineHeight = notesMarginInsideText * 1.15;
            // Heights reserved for the date block on the right and the sign block on the left so
            // the notes sit above them; each starts at one line and grows when the text wraps.
            float textHeightDate = (float) lineHeight;
            float textHeightSign = (float) lineHeight;
            int signMargin = marginBetweenSignDate;
            if (sign.isEmpty()) {
                textHeightSign = 0;
                signMargin = 0;
            } else if (shadowPaint.measureText(sign) > canvasHalfWidth) {
                List<String> list = splitText(shadowPaint, sign);
                for (int j1 = 0; j1 < list.size(); j1++) {
                    textHeightSign = list.size() * notesMarginInsideText;
                }
            }
            // A hidden date reserves no height and no gap, so the project name moves down to the
            // bottom margin.
            if (dateVisibility == 0) {
                textHeightDate = 0;
                marginBetweenSignDate = 0;
            } else if (shadowPaint.measureText(dates) > canvasHalfWidth) {
                String str = dates.replace(",", ",#");
                List<String> list = Arrays.asList(str.split("#"));
                textHeightDate = list.size() * notesMarginInsideText;
            }
            //filling layout layer
            if (overlayAlpha > 0) {
                int backgroundHeight = calculateOverlayHeight(
                        shadowPaint,
                        canvas,
                        height,
                        dmargin_bottom,
                        notesMarginInsideText,
                        textHeightDate,
                        marginBetweenSignDate,
                        textHeightSign,
                        signMargin,
                        bitmapDrawHelper
                );
                Bitmap bitmapBackGradient = convertGradientDrawableToBitmap(
                        createBackgroundGradient(overlayAlpha, bitmapDrawHelper),
                        canvas.getWidth(),
                        backgroundHeight + 100
                );

                canvas.drawBitmap(bitmapBackGradient, 0, canvas.getHeight() - backgroundHeight - 100, null);
            }
            ///DRAW PROJECT NAME///
            if (!TextUtils.isEmpty(projectName)) {
                textWidth = (shadowPaint.measureText(projectName));
                // A single line is right-aligned at the edge margin, with its baseline above the
                // date block: a 4000 px width, an 80 px margin and 1200 px of text give left =
                // 2720.
                if (textWidth < canvasHalfWidth) {
                    float left = width - (marginEdge + shadowPaint.measureText(projectName));
                    float top = height - dmargin_bottom - textHeightDate - marginBetweenSignDate;
                    canvas.drawText(projectName, left, top, shadowPaint);
                    canvas.drawText(projectName, left, top, textPaint);
                } else {

                    List<String> listFirst = splitText(shadowPaint, projectName);
                    // Reversed so index 0 is the last line, drawn lowest; each earlier line goes
                    // up by lineHeight.
                    Collections.reverse(listFirst);
                    for (int i = 0; i < listFirst.size(); i++) {
                        float left = width - (marginEdge + shadowPaint.measureText(listFirst.get(i)));
                        float top = height - dmargin_bottom - textHeightDate - marginBetweenSignDate - (int) (i * lineHeight);

                        canvas.drawText(listFirst.get(i), left, top, shadowPaint);
                        canvas.drawText(listFirst.get(i), left, top, textPaint);

                    }
                    textWidth = 0;
                }
            }
//        DRAW DESCRIPTION///
            if (!TextUtils.isEmpty(description)) {

                textWidth = shadowPaint.measureText(description);

                if (textWidth < canvasHalfWidth) {
                    // This value is the baseline y, set above the sign block and its gap; the x
                    // coordinate is the edge margin.
                    float left = height - dmargin_bottom - textHeightSign - signMargin;
                    canvas.drawText(description, (float) marginEdge, left, shadowPaint);

                    canvas.drawText(description, (float) marginEdge, left, textPaint);
                } else {
                    List<String> lineFirst = splitText(shadowPaint, description);
                    Collections.reverse(lineFirst);
                    for (int i = 0; i < lineFirst.size(); i++) {

                        float lf = height - dmargin_bottom - textHeightSign - signMargin - (int) (i * lineHeight);
                        canvas.drawText(lineFirst.get(i), (float) marginEdge, lf, shadowPaint);

                        canvas.drawText(lineFirst.get(i), (float) marginEdge, lf, textPaint);
                    }
                    textWidth = 0;
                }
            }
//        DRAW TILT ROLL CROSSHAIR
            float textSize = getTiltTollTextSize(width, bitmapDrawHelper.getResources().getDisplayMetrics().widthPixels, bitmapDrawHelper);
            shadowPaint.setTextSize(textSize);
            textPaint.setTextSize(textSize);


            // Small x1, normal x1.1, large x1.2
            float sizeCoef;
            switch (tiltRollSize) {
                default:
                    sizeCoef = 1;
                    break;
                case 1:
                    sizeCoef = 1.1f;
                    break;
                case 2:
                    sizeCoef = 1.2f;
                    break;
            }

            // Sets a side margin of 2.5% of width for the angle values, a gap of 1% of height
            // passed to the icon helpers, and the canvas centre used for the crosshair.
            float textMarginsHorizontal = (float) (2.5 * canvas.getWidth()) / 100;
            float widthCenter = (float) height * 1 / 100;
            float halfCenterText = width / 2f;
            float halfCenterTextVertical = height / 2f;

            // The roll value goes at the left edge, vertically centred, shown normalized by
            // SwipeAngleHelper. The helper calls one of three callbacks: the normal icon above the
            // value, the rotated icon below it, or both. The lambdas return Unit.INSTANCE because
            // they are Kotlin functions returning Unit.
            if (isRollVisible()) {
                Bitmap leftNormal = getScaledIcon(R.drawable.ic_turn_x, sizeCoef, bitmapDrawHelper, textPaint, canvas);
                Bitmap rightRotated = getScaledIcon(R.drawable.ic_turn_x_rotated, sizeCoef, bitmapDrawHelper, textPaint, canvas);
                String roll = String.valueOf(SwipeAngleHelper.normalizeAngle(this.roll));

                canvas.drawText(roll, (float) textMarginsHorizontal, halfCenterTextVertical, shadowPaint);
                canvas.drawText(roll, (float) textMarginsHorizontal, halfCenterTextVertical, textPaint);

                SwipeAngleHelper.dispatchNormalizedSwipeDirection(
                        this.roll,
                        angle -> {
                            BitmapDrawHelper.drawBitmapAboveText(
                                    textPaint,
                                    canvas,
                                    roll,
                                    leftNormal,
                                    textMarginsHorizontal,
                                    halfCenterTextVertical,
                                    widthCenter
                            );
                            return Unit.INSTANCE;
                        },
                        angle -> {
                            BitmapDrawHelper.drawBitmapBelowText(
                                    textPaint,
                                    canvas,
                                    roll,
                                    rightRotated,
                                    textMarginsHorizontal,
                                    halfCenterTextVertical,
                                    widthCenter
                            );
                            return Unit.INSTANCE;
                        },
                        angle -> {
                            BitmapDrawHelper.drawBitmapAboveText(
                                    textPaint,
                                    canvas,
                                    roll,
                                    leftNormal,
                                    textMarginsHorizontal,
                                    halfCenterTextVertical,
                                    widthCenter
                            );
                            BitmapDrawHelper.drawBitmapBelowText(
                                    textPaint,
                                    canvas,
                                    roll,
                                    rightRotated,
                                    textMarginsHorizontal,
                                    halfCenterTextVertical,
                                    widthCenter
                            );
                            return Unit.INSTANCE;
                        }
                );
            }
            // The pitch value goes at the right edge, shown raw and right-aligned by its own
            // width; the local textWidth shadows the field. The three callbacks place the rotated
            // icon above, the normal icon below, or both, as chosen by dispatchSwipeDirection.
            if (isTiltVisible()) {
                Bitmap bottomRotated = getScaledIcon(R.drawable.ic_turn_y_rotated, sizeCoef, bitmapDrawHelper, textPaint, canvas);
                Bitmap topNormal = getScaledIcon(R.drawable.ic_turn_y, sizeCoef, bitmapDrawHelper, textPaint, canvas);

                String pitch = String.valueOf(this.pitch);

                float textWidth = shadowPaint.measureText(pitch);
                float left = width - textWidth - textMarginsHorizontal;
                canvas.drawText(pitch, left, halfCenterTextVertical, shadowPaint);
                canvas.drawText(pitch, left, halfCenterTextVertical, textPaint);

                SwipeAngleHelper.dispatchSwipeDirection(
                        this.pitch,
                        () -> {
                            BitmapDrawHelper.drawBitmapAboveText(
                                    textPaint,
                                    canvas,
                                    pitch,
                                    bottomRotated,
                                    left,
                                    halfCenterTextVertical,
                                    widthCenter
                            );
                            return Unit.INSTANCE;
                        },
                        () -> {
                            BitmapDrawHelper.drawBitmapBelowText(
                                    textPaint,
                                    canvas,
                                    pitch,
                                    topNormal,
                                    left,
                                    halfCenterTextVertical,
                                    widthCenter
                            );
                            return Unit.INSTANCE;
                        },
                        () -> {
                            BitmapDrawHelper.drawBitmapAboveText(
                                    textPaint,
                                    canvas,
                                    pitch,
                                    bottomRotated,
                                    left,
                                    halfCenterTextVertical,
                                    widthCenter
                            );
                            BitmapDrawHelper.drawBitmapBelowText(
                                    textPaint,
                                    canvas,
                                    pitch,
                                    topNormal,
                                    left,
                                    halfCenterTextVertical,
                                    widthCenter
                            );
                            return Unit.INSTANCE;
                        }
                );
            }
            if (isCrosshairVisible()) {
                // Arm half-length is 10% of width for size 1 and 5% otherwise, so a 4000 px wide
                // image gives 400 or 200 px.
                float multiplier = crossHairSize == 1 ? 10f : 5f;
                float textMarginsHorizontalCenter = (float) (multiplier * width) / 100;
                int strokeWidth = 1;
                // Line width is 1 dp as a share of screen width, applied to the shorter image
                // side: at density 3 on a 1080 px screen, 3 / 1080 times 3000 gives about 8 px.
                float crosshairStrokeWidthFactor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth,
                        bitmapDrawHelper.getResources().getDisplayMetrics()) / bitmapDrawHelper.getResources().getDisplayMetrics().widthPixels;
                textPaint.setStrokeWidth(Math.min(height, width) * crosshairStrokeWidthFactor);
                canvas.drawLine(halfCenterText - textMarginsHorizontalCenter, halfCenterTextVertical,
                        halfCenterText + textMarginsHorizontalCenter, halfCenterTextVertical, textPaint);
                canvas.drawLine(halfCenterText, halfCenterTextVertical - textMarginsHorizontalCenter,
                        halfCenterText, halfCenterTextVertical + textMarginsHorizontalCenter, textPaint);
            }
        }
        return bp;
    }

    /**
     * Turns the chosen roll text dimension into image pixels by the ratio of image width to screen
     * width; a 42 px dimension on a 1080 px screen and a 4000 px image gives (int)(42 / 1080 *
     * 4000) = 155.
     */
    private int getTiltTollTextSize(int drawingAreaWidth, int phoneScreenWidthInPixels, Context context) {
        int textSize;
        switch (tiltRollSize) {
            case 1:
                textSize = (int) context.getResources().getDimension(R.dimen.roll_text_size_normal);
                break;
            case 2:
                textSize = (int) context.getResources().getDimension(R.dimen.roll_text_size_large);
                break;
            default:
                textSize = (int) context.getResources().getDimension(R.dimen.roll_text_size_small);
                break;
        }
        return (int) (((float) textSize / phoneScreenWidthInPixels) * drawingAreaWidth);
    }

    /**
     * Returns the height from the bottom edge up to the highest text block, used for the gradient
     * band, or 0 when overlayAlpha is 0. Without notes it measures the date and the sign;
     * otherwise it measures the project name and the description. Of the two tops it takes the
     * higher one (the smaller y), treating a top of exactly 0 as unset.
     */
    private int calculateOverlayHeight(Paint paint,
                                       Canvas canvas,
                                       int height,
                                       int marginBottom,
                                       int textHeight,
                                       float dateTextHeight,
                                       float dateMarginBottom,
                                       float signTextHeight,
                                       float signMarginBottom,
                                       Context context) {

        int result = 0;
        String projectName = getProjectName();
        String description = getDescription();

        if (overlayAlpha > 0) {

            // Condition 1 - No Description or project name added
            if (TextUtils.isEmpty(projectName) && TextUtils.isEmpty(description)) {
                int dateTop, signTop;
                // Methods to know whether sign/date text lines are less than centre of screen
                String sign = getSign();
                String dateText;
                // The switch defaults to true, which gives the 24-hour text; the width measured
                // here comes from formatDate or formatDate12.
                if (sharedPreferences.getBoolean("btnTimeFormat", true)) {
                    dateText = formatDate(date, context);
                } else {
                    dateText = formatDate12(date, context);
                }
                float timeTextWidth = paint.measureText(dateText);
                float signTextWidth = sign != null ? paint.measureText(sign) : 0;

                // Empty text measures 0 and takes the split branch; text without commas still
                // splits into one element, so the date counts as at least one line.
                if ((timeTextWidth != 0) && (timeTextWidth < canvasHalfWidth)) {
                    dateTop = height - textHeight;
                } else {

                    String str = dateText.replace(",", ",#");
                    List<String> list = Arrays.asList(str.split("#"));
                    Collections.reverse(list);
                    dateTop = height - list.size() * textHeight;
                }
                float top = dateTop - marginBottom;

                // An empty sign measures 0 and goes to splitText, which returns an empty list, so
                // signTop equals height and the sign adds no height.
                if ((signTextWidth != 0) && (signTextWidth < canvasHalfWidth)) {
                    signTop = height - textHeight;
                } else {

                    List<String> listTrimmedText = splitText(paint, sign);
                    Collections.reverse(listTrimmedText);
                    signTop = height - listTrimmedText.size() * textHeight;
                }

                float margin = signTop - marginBottom;
                // Condition to get maximum size required for background
                if (top > margin) {
                    if (margin == 0) {
                        result = (int) (canvas.getHeight() - top);
                    } else {
                        result = (int) (canvas.getHeight() - margin);
                    }

                } else {
                    if (top == 0) {
                        result = (int) (canvas.getHeight() - margin);
                    } else {
                        result = (int) (canvas.getHeight() - top);
                    }
                }

                // Condition 2 - If description or project name is added
            } else {
                float projectNameTop, descriptionTop;
                // Methods to know whether description/project name text lines are less than centre of screen
                float descriptionLineWidth = paint.measureText(description);
                float projectNameLineWidth = paint.measureText(projectName);

                if ((projectNameLineWidth != 0) && (projectNameLineWidth < canvasHalfWidth)) {
                    projectNameTop = height - marginBottom - dateTextHeight - dateMarginBottom - (int) (1.15 * textHeight);
                } else {
                    List<String> projectNameTextList = splitText(paint, projectName);
                    Collections.reverse(projectNameTextList);
                    projectNameTop = height - marginBottom - dateTextHeight - dateMarginBottom - (int) (1.15 * textHeight * projectNameTextList.size());
                }
                if ((descriptionLineWidth != 0) && (descriptionLineWidth < canvasHalfWidth)) {
                    descriptionTop = height - marginBottom - signTextHeight - signMarginBottom - (int) (1.15 * textHeight);
                } else {
                    List<String> descriptionTextList = splitText(paint, description);
                    Collections.reverse(descriptionTextList);
                    descriptionTop = height - marginBottom - signTextHeight - signMarginBottom - (int) (1.15 * textHeight * descriptionTextList.size());
                }
                // Condition to get maximum size required for background
                if (projectNameTop > descriptionTop) {
                    if (descriptionTop == 0) {
                        result = (int) (canvas.getHeight() - projectNameTop);
                    } else {
                        result = (int) (canvas.getHeight() - descriptionTop);
                    }

                } else {
                    if (projectNameTop == 0) {
                        result = (int) (canvas.getHeight() - descriptionTop);
                    } else {
                        result = (int) (canvas.getHeight() - projectNameTop);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finds a size at which text fills width / 2.5. Starting at 200, it halves while the text is
     * too wide, then grows by 1 until it reaches the target, and finally applies the notes scale
     * minus 6. For a 1200 px target with text 2600 px wide at size 200: 100 gives 1300, 50 gives
     * 650, and growth stops near 93, since width is about proportional to size; size 14 then gives
     * 93 - 6 = 87.
     */
    private int getNotesFontSizeOld(String text, int width) {
        int fs = 200;
        Paint textX = new Paint(Paint.ANTI_ALIAS_FLAG);
        textX.setTextSize(fs);

        while (textX.measureText(text) > ((double) width / 2.5)) {
            if (textX.measureText(text) > ((double) width / 2.5)) {
                fs = fs / 2;
            }
            textX.setTextSize(fs);
        }
        while (textX.measureText(text) < ((double) width / 2.5)) {
            fs += 1;

            textX.setTextSize(fs);
        }

        return (int) (fs * getNotesTextScaleValue()) - 6;
    }

    /**
     * Scale for the old sizing: 0.6 at size 10, rising by 0.1 per step to 1.6 at 20; 14 and
     * unlisted sizes keep 1.
     */
    private float getNotesTextScaleValue() {
        float value = 1;
        switch (getNotesFontSize()) {
            case 10:
                value = 0.6f;
                break;
            case 11:
                value = 0.7f;
                break;
            case 12:
                value = 0.8f;
                break;
            case 13:
                value = 0.9f;
                break;
            case 15:
                value = 1.1f;
                break;
            case 16:
                value = 1.2f;
                break;
            case 17:
                value = 1.3f;
                break;
            case 18:
                value = 1.4f;
                break;
            case 19:
                value = 1.5f;
                break;
            case 20:
                value = 1.6f;
                break;
        }
        return value;
    }

    /**
     * Picks the notes_size dimension for sizes 13 to 20 (10 to 12 and other values use
     * notes_size_12) and converts it to image pixels the same way as getTiltTollTextSize.
     */
    private int getNotesFontSize(int drawningAreaWidth, int phoneScreenWidthInPixels, Context context) {
        int fontSize;
        switch (getNotesFontSize()) {
            case 13:
                fontSize = context.getResources().getDimensionPixelSize(R.dimen.notes_size_13);
                break;
            case 14:
                fontSize = context.getResources().getDimensionPixelSize(R.dimen.notes_size_14);
                break;
            case 15:
                fontSize = context.getResources().getDimensionPixelSize(R.dimen.notes_size_15);
                break;
            case 16:
                fontSize = context.getResources().getDimensionPixelSize(R.dimen.notes_size_16);
                break;
            case 17:
                fontSize = context.getResources().getDimensionPixelSize(R.dimen.notes_size_17);
                break;
            case 18:
                fontSize = context.getResources().getDimensionPixelSize(R.dimen.notes_size_18);
                break;
            case 19:
                fontSize = context.getResources().getDimensionPixelSize(R.dimen.notes_size_19);
                break;
            case 20:
                fontSize = context.getResources().getDimensionPixelSize(R.dimen.notes_size_20);
                break;
            default:
                fontSize = context.getResources().getDimensionPixelSize(R.dimen.notes_size_12);
                break;
        }
        return (int) (((float) fontSize / phoneScreenWidthInPixels) * drawningAreaWidth);
    }

    /**
     * Tints the drawable to the text color, then scales it with sizeCoef * 6 as the helper's
     * factor; scaling without filtering keeps hard pixel edges.
     */
    private Bitmap getScaledIcon(int iconRes, float sizeCoef, Context context, Paint paint, Canvas
            canvas) {
        Bitmap tempBmp = DrawableBitmapKt.createTintedBitmap(context, iconRes, paint.getColor());
        Pair<Integer, Integer> iconSizes = BitmapDrawHelper.calculateScaledSize(
                tempBmp,
                canvas,
                sizeCoef * 6f
        );
        return Bitmap.createScaledBitmap(tempBmp, iconSizes.getFirst(), iconSizes.getSecond(), false);
    }

    /**
     * Renders the drawable into a new ARGB_8888 bitmap of the given size so it can be drawn with
     * drawBitmap.
     */
    private Bitmap convertGradientDrawableToBitmap(Drawable gradientDrawable, int canvasWidth, int
            canvasHeight) {
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);
        return bitmap;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public int getNotesFontSize() {
        return notesFontSize;
    }

    public String getUserComment() {
        return userComment;
    }

    /**
     * Rotates bp by orientation, copies it into a new bitmap and draws the date at the bottom
     * right and the sign at the bottom left; the input bitmap itself is not drawn on. Text size
     * uses the screen-scaled dimension for every photo version. A null bp returns null, after the
     * preferences have already been loaded.
     */
    public Bitmap overlayDateAndWatermark(Bitmap bp, Context bitmapDrawHelper) {
        sharedPreferences = bitmapDrawHelper.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);

        if (bp == null) {
            return null;
        }
        bp = rotateBasedOnOrientation(bp);
        Bitmap bitmapForDrawing = Bitmap.createBitmap(bp.getWidth(), bp.getHeight(), bp.getConfig());

        Canvas canvas = new Canvas(bitmapForDrawing);
        canvas.drawBitmap(bp, new Matrix(), null);


        canvasHalfWidth = (canvas.getWidth() / 2f) - (canvas.getWidth()/40f);

        int height = canvas.getHeight();
        int width = canvas.getWidth();
        String sign = getSign();

        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

        int textSize = getNotesFontSize(width, bitmapDrawHelper.getResources().getDisplayMetrics().widthPixels, bitmapDrawHelper);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

        // Same color scheme as overlayProjectNameAndDescription, except that index 1 sets only the
        // fill color here.
        switch (paintColor) {
            case 0: {
                textPaint.setColor(
                        ContextCompat.getColor(bitmapDrawHelper, R.color.white)
                );
                shadowPaint.setColor(
                        Color.BLACK
                );
                break;
            }
            case 1: {
                textPaint.setColor(ContextCompat.getColor(bitmapDrawHelper, R.color.app_green));
                break;
            }
            case 2: {
                textPaint.setColor(ContextCompat.getColor(bitmapDrawHelper, R.color.black));
                shadowPaint.setColor(Color.WHITE);
                break;
            }
        }
        textPaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(BitmapDrawHelper.INSTANCE.toScaleFactor(canvas.getWidth()));
        int margin = height * 2 / 100;

        if (dateVisibility == 1) {
            String date = DateFormatter.formatPhotoDate(this, bitmapDrawHelper);
            // A one-line date is right-aligned 2% from the right edge, with its baseline 2% above
            // the bottom; the two drawText calls compute the same position.
            if (shadowPaint.measureText(date) < canvasHalfWidth) {
                // Date drawing
                float left = width - ((float) (2 * width) / 100 + shadowPaint.measureText(date));
                float top = height - ((float) (2 * height) / 100);
                canvas.drawText(date, left, top, shadowPaint);
                canvas.drawText(date, width - ((float) (2 * width) / 100 + shadowPaint.measureText(date)),
                        height - ((float) (2 * height) / 100), textPaint);

            } else {
                // A wrapped date breaks after commas. The list is reversed so the last part sits
                // on the bottom margin and earlier parts step up by one font size each.
                String str = date.replace(",", ",#");
                List<String> list = Arrays.asList(str.split("#"));
                Collections.reverse(list);
                for (int i = 0; i < list.size(); i++) {
                    float right = width - ((float) (2 * width) / 100 + shadowPaint.measureText(list.get(i)));
                    float top = height - textSize * i - margin;
                    canvas.drawText(list.get(i), right,
                            top, shadowPaint);
                    canvas.drawText(list.get(i), width - ((float) (2 * width) / 100 + shadowPaint.measureText(list.get(i))),
                            top, textPaint);
                }
            }
        }
        // The sign width is measured even when the sign is empty; empty text has width 0 and takes
        // the single-line branch.
        textWidth = shadowPaint.measureText(sign);

        // Sign drawing
        if (textWidth < canvasHalfWidth) {
            canvas.drawText(sign, (float) (2 * width) / 100, height - ((float) (2 * height) / 100), shadowPaint);
            canvas.drawText(sign, (float) (2 * width) / 100,
                    height - ((float) (2 * height) / 100), textPaint);

        } else {
            List<String> listFirst = splitText(shadowPaint, sign);
            Collections.reverse(listFirst);
            for (int i = 0; i < listFirst.size(); i++) {
                float top = height - textSize * i - margin;
                float left = 2 * width / 100f;
                canvas.drawText(listFirst.get(i), left, top, shadowPaint);

                canvas.drawText(listFirst.get(i), left, top, textPaint);
            }
        }
        return bitmapForDrawing;
    }


    /**
     * Rotates bitmap by orientation and returns a new copy with overlay stretched to the full
     * width, keeping its aspect ratio, and drawn from the top-left corner. A 1080 x 400 overlay on
     * a 3000 px wide photo becomes 3000 x 1111. A null overlay gives a plain rotated copy.
     */
    public Bitmap overlayView(Bitmap bitmap, Bitmap overlay) {
        bitmap = rotateBasedOnOrientation(bitmap);
        Bitmap bitmapForDrawing = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bitmapForDrawing);

        canvas.drawBitmap(bitmap, new Matrix(), null);
        if (overlay != null) {

            int bitmapWidth = bitmap.getWidth();
            float overlayWidth = overlay.getWidth();
            float scale = bitmapWidth / overlayWidth;
            int scaledOverlayHeight = (int) (scale * overlay.getHeight());

            canvas.drawBitmap(PhotoUtils.scaleBitmap(overlay, bitmap.getWidth(), scaledOverlayHeight), new Matrix(), null);
        }
        return bitmapForDrawing;
    }

    /**
     * Returns a new rotated, filtered bitmap, or null for null input.
     */
    private Bitmap rotateImage(Bitmap src, float degree) {

        if (src == null) {
            return null;
        }

        Matrix matrix = new Matrix();

        matrix.postRotate(degree);

        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                matrix, true);

        return bmp;

    }



    /**
     * Applies the same orientation rules as rotateBasedOnOrientation, but with photo's
     * orientation, then writes a quality-100 JPEG through saveImageFile under name. It reopens
     * that file read-write to add EXIF taken from photo and requests a media scan of path/name.
     * The scan uses that File, not the returned URI. An IOException is printed and stops the
     * remaining steps; a null bitmap does nothing.
     */
    public void saveOriginalPhoto(Context context, Bitmap bitmap, Photo photo, String path, String name) {

        if (bitmap != null) {
            int realImageWidth = bitmap.getWidth();
            int realImageHeight = bitmap.getHeight();
            if (photo.orientation == 1 && realImageWidth > realImageHeight) {
                bitmap = rotateBitmap(bitmap, 90f);
            }
            if (photo.orientation == 3 && realImageHeight > realImageWidth) {
                bitmap = rotateBitmap(bitmap, 270f);
            }
            if (photo.orientation == 2 && realImageWidth > realImageHeight) {
                bitmap = rotateBitmap(bitmap, 270f);
            }
            if (photo.orientation == 4 && realImageHeight > realImageWidth) {
                bitmap = rotateBitmap(bitmap, 90f);
            }

            File file = new File(path, name);
            try {

                Uri savedUri = saveImageFile(context, bitmap, name, 100);
                ParcelFileDescriptor parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(savedUri, "rw");
                // A null descriptor skips both the EXIF write and the scan; the finally block
                // closes the descriptor even if writing EXIF fails.
                if (parcelFileDescriptor != null) {
                    try {
                        FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                        ImageUtil.writeExifToDescriptor(fd, photo, context);
                    } finally {
                        parcelFileDescriptor.close();
                    }

                    PhotoUtils.scanFile(context, file);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Enum values not listed leave captureMode unchanged.
     */
    public void setCameraMode(com.veltazo.cameraUtils.CameraMode cameraMode) {
        switch (cameraMode) {
            case COMPASS:
                this.captureMode = COMPASS_MODE;
                break;
            case BUILDING:
                this.captureMode = BUILDING_MODE;
                break;
            case STREET:
                this.captureMode = STREET_MODE;
                break;
        }
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getBearing() {
        return bearing;
    }

    public void setBearing(int bearing) {
        this.bearing = bearing;
    }

    /**
     * Only the stored value 1 counts as true.
     */
    public boolean isUploadingAvailable() {
        boolean isUploadingAvailable = false;
        if (this.isUploadingAvailable == 1) {
            isUploadingAvailable = true;
        }
        return isUploadingAvailable;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Unknown stored codes fall back to COMPASS.
     */
    public com.veltazo.cameraUtils.CameraMode getCameraMode() {
        com.veltazo.cameraUtils.CameraMode cameraMode = com.veltazo.cameraUtils.CameraMode.COMPASS;
        switch (captureMode) {
            case COMPASS_MODE:
                cameraMode = com.veltazo.cameraUtils.CameraMode.COMPASS;
                break;
            case BUILDING_MODE:
                cameraMode = com.veltazo.cameraUtils.CameraMode.BUILDING;
                break;
            case STREET_MODE:
                cameraMode = com.veltazo.cameraUtils.CameraMode.STREET;
                break;
        }
        return cameraMode;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getCity() {
        return city == null ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isTrueNorth() {
        return trueNorth;
    }

    public void setTrueNorth(boolean trucNorth) {
        this.trueNorth = trucNorth;
    }

    public String getUnitOfMesure() {
        return unitOfMesure == null ? "" : unitOfMesure;
    }

    public void setUnitOfMesure(String unitOfMesure) {
        this.unitOfMesure = unitOfMesure;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getAddress() {
        return this.address == null ? "" : this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFullAddress() {
        return fullAddress == null ? "" : fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public int getExposureMode() {
        return exposureMode;
    }

    public void setExposureMode(int exposureMode) {
        this.exposureMode = exposureMode;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public String getfNumber() {
        return fNumber;
    }

    public void setfNumber(String fNumber) {
        this.fNumber = fNumber;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(float focalLength) {
        this.focalLength = focalLength;
    }

    public String getFocalLengthIn35mm() {
        return focalLengthIn35mm;
    }

    public void setFocalLengthIn35mm(String focalLengthIn35mm) {
        this.focalLengthIn35mm = focalLengthIn35mm;
    }

    public int getMeteringMode() {
        return meteringMode;
    }

    public void setMeteringMode(int meteringMode) {
        this.meteringMode = meteringMode;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public void setNotesFontSize(int notesFontSize) {
        this.notesFontSize = notesFontSize;
    }

    /**
     * Reads the font size preference; the other setters below that take a Context follow the same
     * pattern, each building its own OverlayPrefs.
     */
    public void setNotesFontSize(Context context) {
        notesFontSize = OverlayPrefs.create(context).getFontSize().getSize();
    }

    public void setOverlayAlpha(int overlayAlpha) {
        this.overlayAlpha = overlayAlpha;
    }

    public void setOverlayAlpha(Context context) {
        overlayAlpha = OverlayPrefs.create(context).getBackgroundGradient();
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setPaintColor(Context context) {
        paintColor = OverlayPrefs.create(context).getTextColorIndex();
    }

    public void setDateMode(int dateMode) {
        this.dateMode = dateMode;
    }

    public void setDateMode(Context context) {
        dateMode = OverlayPrefs.create(context).getDateMode().ordinal();
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setDateFormat(Context context) {
        dateFormat = OverlayPrefs.create(context).getDateFormat().getTitle();
    }

    public void setDateSeparator(String dateSeparator) {
        this.dateSeparator = dateSeparator;
    }

    public void setDateSeparator(Context context) {
        dateSeparator = OverlayPrefs.create(context).getDateSeparator();
    }

    /**
     * Full constructor used by CREATOR; its parameter order must match the write order in
     * writeToParcel. Unlike the short constructors, it does not force isUploadingAvailable to 1.
     */
    public Photo(Integer id, String sign, String description, Long date, String title, String url, String originUrl,
                 Double longitude, Double latitude, int altitude, int bearing, int orientation, int accuracy,
                 boolean trueNorth, String city, String unitOfMesure, String address, String fullAddress, String userComment,
                 int exposureMode, int flash, float focalLength, String focalLengthIn35mm, String fNumber,
                 int meteringMode, int whiteBalance, int notesFontSize, int captureMode, String coordinates,
                 int overlayAlpha, int dateVisibility, int isUploadingAvailable, int originalPhotoCloud,
                 int stampedPhotoCloud, int isOriginalPhotoUploaded, int isStampedPhotoUploaded,
                 int originalPhotoUploadingError, int stampedPhotoUploadingError, int paintColor,
                 int dateMode, String dateFormat, String dateSeparator, boolean is24Date, boolean isTimeZoneShown,
                 float azimuth, float pitch, float roll, int isCrosshairVisible, int isRollVisible, int
                         isTiltVisible, int tiltRollSize, int crossHairSize,
                 int photoVersion, int isGpsLocked) {

        this.id = id;
        this.sign = sign;
        this.description = description;
        this.date = date;
        this.title = title;
        this.url = url;
        this.originUrl = originUrl;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.bearing = bearing;
        this.orientation = orientation;
        this.accuracy = accuracy;
        this.trueNorth = trueNorth;
        this.city = city;
        this.unitOfMesure = unitOfMesure;
        this.address = address;
        this.fullAddress = fullAddress;
        this.userComment = userComment;
        this.exposureMode = exposureMode;
        this.flash = flash;
        this.focalLength = focalLength;
        this.focalLengthIn35mm = focalLengthIn35mm;
        this.fNumber = fNumber;
        this.meteringMode = meteringMode;
        this.whiteBalance = whiteBalance;
        this.notesFontSize = notesFontSize;
        this.captureMode = captureMode;
        this.coordinates = coordinates;
        this.overlayAlpha = overlayAlpha;
        this.dateVisibility = dateVisibility;
        this.isUploadingAvailable = isUploadingAvailable;
        this.originalPhotoCloud = originalPhotoCloud;
        this.stampedPhotoCloud = stampedPhotoCloud;
        this.isOriginalPhotoUploaded = isOriginalPhotoUploaded;
        this.isStampedPhotoUploaded = isStampedPhotoUploaded;
        this.originalPhotoUploadingError = originalPhotoUploadingError;
        this.stampedPhotoUploadingError = stampedPhotoUploadingError;
        this.paintColor = paintColor;
        this.dateMode = dateMode;
        this.dateFormat = dateFormat;
        this.dateSeparator = dateSeparator;
        this.is24Date = is24Date;
        this.isTimeZoneShown = isTimeZoneShown;
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
        this.isCrosshairVisible = isCrosshairVisible;
        this.isRollVisible = isRollVisible;
        this.isTiltVisible = isTiltVisible;
        this.tiltRollSize = tiltRollSize;
        this.crossHairSize = crossHairSize;
        this.photoVersion = photoVersion;
        this.isGpsLocked = isGpsLocked;

    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public int getOriginalPhotoUrl() {
        return originalPhotoUrl;
    }

    public void setOriginalPhotoUrl(int originalPhotoUrl) {
        this.originalPhotoUrl = originalPhotoUrl;
    }

    public int getDateVisibility() {
        return dateVisibility;
    }

    /**
     * A blank or whitespace-only watermark is stored as null; otherwise the untrimmed text is
     * kept, so " A " keeps its spaces. The preference value must not be null here.
     */
    public void setSign(Context context) {
        String sign = OverlayPrefs.create(context).getWatermark();
        this.sign = sign.trim().isEmpty() ? null : sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setDateVisibility(int visibility) {
        dateVisibility = visibility;
    }

    public int getCoordinatesFormat() {
        return coordinatesFormat;
    }

    public void setCoordinatesFormat(int coordinatesFormat) {
        this.coordinatesFormat = coordinatesFormat;
    }

    public String getCoordinates() {
        return coordinates;
    }

    /**
     * Checks the raw field, so both null and an empty string count as empty.
     */
    public boolean isAddressEmpty() {
        return TextUtils.isEmpty(address);
    }

    public void setProjectName(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSign() {
        return sign == null ? "" : sign;
    }

    public void setPhotoVersion(int photoVersion) {
        this.photoVersion = photoVersion;
    }

    public int getPhotoVersion() {
        return photoVersion;
    }

    public int getOverlayAlpha() {
        return overlayAlpha;
    }

    /**
     * A null field yields 0.0, because the int 0 is promoted to double before boxing.
     */
    public Double getLongitude() {
        return longitude == null ? 0 : longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude == null ? 0 : latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setOriginalPhotoCloud(int originalPhotoCloud) {
        this.originalPhotoCloud = originalPhotoCloud;
    }

    public void setStampedPhotoCloud(int stampedPhotoCloud) {
        this.stampedPhotoCloud = stampedPhotoCloud;
    }

    public int getOriginalPhotoCloud() {
        return originalPhotoCloud;
    }

    public int getStampedPhotoCloud() {
        return stampedPhotoCloud;
    }

    /**
     * error must be non-null; only its code is stored.
     */
    public void setOriginalPhotoUploadingError(UploadError error) {
        originalPhotoUploadingError = error.getCode();
    }

    public void setStampedPhotoUploadingError(UploadError error) {
        stampedPhotoUploadingError = error.getCode();
    }

    public boolean isOriginalPhotoUploaded() {
        boolean isOriginalPhotoUploaded = false;
        if (this.isOriginalPhotoUploaded == 1) {
            isOriginalPhotoUploaded = true;
        }
        return isOriginalPhotoUploaded;
    }

    public void setOriginalPhotoUploaded(boolean originalPhotoUploaded) {
        if (originalPhotoUploaded) {
            this.isOriginalPhotoUploaded = 1;
        } else {
            this.isOriginalPhotoUploaded = 0;
        }
    }


    public boolean isStampedPhotoUploaded() {
        boolean isStampedPhotoUploaded = false;
        if (this.isStampedPhotoUploaded == 1) {
            isStampedPhotoUploaded = true;
        }
        return isStampedPhotoUploaded;
    }

    public void setStampedPhotoUploaded(boolean stampedPhotoUploaded) {
        if (stampedPhotoUploaded) {
            this.isStampedPhotoUploaded = 1;
        } else {
            this.isStampedPhotoUploaded = 0;
        }
    }

    public UploadError getOriginalPhotoUploadingError() {
        return UploadError.fromCode(originalPhotoUploadingError);
    }

    public UploadError getStampedPhotoUploadingError() {
        return UploadError.fromCode(stampedPhotoUploadingError);
    }

    /**
     * Compares the cloud and uploaded fields with a freshly loaded copy and reports whether any
     * differ; error codes are not compared. The argument must be non-null.
     */
    public boolean uploadingDataUpdated(Photo loadedPhotoCompleteData) {
        boolean dataUpdated = false;
        if (this.originalPhotoCloud != loadedPhotoCompleteData.originalPhotoCloud) {
            dataUpdated = true;
        } else if (this.stampedPhotoCloud != loadedPhotoCompleteData.stampedPhotoCloud) {
            dataUpdated = true;
        } else if (this.isOriginalPhotoUploaded != loadedPhotoCompleteData.isOriginalPhotoUploaded) {
            dataUpdated = true;
        } else if (this.isStampedPhotoUploaded != loadedPhotoCompleteData.isStampedPhotoUploaded) {
            dataUpdated = true;
        }
        return dataUpdated;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public boolean isCrosshairVisible() {
        return isCrosshairVisible == 1;
    }

    public void setTimeZoneShown(boolean isTimeZoneShown) {
        this.isTimeZoneShown = isTimeZoneShown;
    }

    public void setTimeZoneShown(Context context) {
        isTimeZoneShown = OverlayPrefs.create(context).getTimeZone();
    }

    public boolean isIs24Date() {
        return is24Date;
    }

    public void setIs24Date(boolean is24Date) {
        this.is24Date = is24Date;
    }

    public void setIs24Date(Context context) {
        is24Date = OverlayPrefs.create(context).getHourFormatFlag();
    }

    public boolean isTimeZoneShown() {
        return isTimeZoneShown;
    }

    public int getDateMode() {
        return dateMode;
    }

    public String getDateFormat() {
        return this.dateFormat;
    }

    public String getDateSeparator() {
        return this.dateSeparator;
    }

    public void setCrosshairVisible(boolean isCrosshairVisible) {
        this.isCrosshairVisible = isCrosshairVisible ? 1 : 0;
    }

    public boolean isRollVisible() {
        return isRollVisible == 1;
    }

    public void setRollVisible(boolean rollVisible) {
        this.isRollVisible = rollVisible ? 1 : 0;
    }

    public boolean isTiltVisible() {
        return isTiltVisible == 1;
    }

    public void setTiltVisible(boolean tiltVisible) {
        this.isTiltVisible = tiltVisible ? 1 : 0;
    }

    public int getTiltRollSize() {
        return tiltRollSize;
    }

    public void setTiltRollSize(int tiltRollSize) {
        this.tiltRollSize = tiltRollSize;
    }

    public void setTiltRollSize(Context context) {
        tiltRollSize = OverlayPrefs.create(context).getTextRollSizeIndex();
    }

    public int getCrossHairSize() {
        return crossHairSize;
    }

    public void setCrossHairSize(int crossHairSize) {
        this.crossHairSize = crossHairSize;
    }

    public void setCrossHairSize(Context context) {
        crossHairSize = OverlayPrefs.create(context).getCrosshairSizeIndex();
    }

    /**
     * The tilt/roll preference acts as a master switch: when it is off, roll, tilt and crosshair
     * are all hidden regardless of their own flags.
     */
    public void setInitialTiltRollCrosshairVisible(Context context) {
        OverlayPrefs overlayPrefs = OverlayPrefs.create(context);
        if (overlayPrefs.isTiltRollEnabled()) {
            setIsRollVisible(overlayPrefs);
            setIsTiltVisible(overlayPrefs);
            setCrosshairVisible(overlayPrefs);
        } else {
            setRollVisible(false);
            setTiltVisible(false);
            setCrosshairVisible(false);
        }
    }

    public void setIsRollVisible(OverlayPrefs overlayPrefs) {
        setRollVisible(overlayPrefs.getRollFlag());
    }

    public void setIsTiltVisible(OverlayPrefs overlayPrefs) {
        setTiltVisible(overlayPrefs.getTiltFlag());
    }

    public void setCrosshairVisible(OverlayPrefs overlayPrefs) {
        setCrosshairVisible(overlayPrefs.getCrosshairFlag());
    }

    public boolean getIsGpsLocked() {
        boolean isGpsLocked = false;
        if (this.isGpsLocked == 1) {
            isGpsLocked = true;
        }
        return isGpsLocked;
    }

    public void setIsGpsLocked(boolean isGpsLocked) {
        if (isGpsLocked) {
            this.isGpsLocked = 1;
        } else {
            this.isGpsLocked = 0;
        }
    }

    /**
     * Returns a new filtered bitmap; a 90 or 270 degree turn swaps width and height.
     */
    private Bitmap rotateBitmap(Bitmap bmp, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                matrix, true);
        return bmp;
    }

    /**
     * On Android 10 and later, inserts a MediaStore image row named name under Pictures and writes
     * through the resolver; requireNonNull throws if the insert returns null. Earlier versions
     * write the file directly into the public Pictures directory. The resulting URI is recorded
     * with ImageUtil before it is returned.
     */
    private Uri saveImageFile(Context context, Bitmap bitmap, String name, int quality) throws IOException {
        OutputStream fos;
        String imagesDir;
        Uri savedUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            Objects.requireNonNull(imageUri);
            savedUri = imageUri;
            fos = resolver.openOutputStream(imageUri);

        } else {
            imagesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
            File image = new File(imagesDir, name);
            fos = new FileOutputStream(image);
            savedUri = Uri.fromFile(image);
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        Objects.requireNonNull(fos);
        fos.close();
        ImageUtil.rememberTakenPhotoUri(context, savedUri);

        return savedUri;
    }

    /**
     * Turns the bitmap only when its shape does not match the orientation. Codes 1 and 2 expect
     * portrait, so a landscape bitmap is turned 90 degrees for 1 or 270 for 2; codes 3 and 4
     * expect landscape, so a portrait bitmap is turned 270 for 3 or 90 for 4. A 4000 x 3000 bitmap
     * with orientation 1 becomes 3000 x 4000; square bitmaps and other codes pass through
     * unchanged.
     */
    private Bitmap rotateBasedOnOrientation(Bitmap bitmap) {

        int currentOrientation = getOrientation();
        if ((currentOrientation == 1)) {
            int realImageWidth = bitmap.getWidth();
            int realImageHeight = bitmap.getHeight();
            if (realImageWidth > realImageHeight) {
                bitmap = rotateBitmap(bitmap, 90f);
            }
        }
        if ((currentOrientation == 3)) {
            int realImageWidth = bitmap.getWidth();
            int realImageHeight = bitmap.getHeight();
            if (realImageHeight > realImageWidth) {
                bitmap = rotateBitmap(bitmap, 270f);
            }
        }
        if ((currentOrientation == 2)) {
            int realImageWidth = bitmap.getWidth();
            int realImageHeight = bitmap.getHeight();
            if (realImageWidth > realImageHeight) {
                bitmap = rotateBitmap(bitmap, 270f);
            }
        }
        if ((currentOrientation == 4)) {
            int realImageWidth = bitmap.getWidth();
            int realImageHeight = bitmap.getHeight();
            if (realImageHeight > realImageWidth) {
                bitmap = rotateBitmap(bitmap, 90f);
            }
        }
        return bitmap;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the columns in a fixed order that createFromParcel reads back by position, so adding
     * or moving a field means changing this method, the reader and the full constructor together.
     * id, date, longitude and latitude are unboxed and must be non-null; booleans are written as 1
     * or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.sign);
        dest.writeString(this.description);
        dest.writeLong(this.date);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.originUrl);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeInt(this.altitude);
        dest.writeInt(this.bearing);
        dest.writeInt(this.orientation);
        dest.writeInt(this.accuracy);
        dest.writeInt(this.trueNorth ? 1 : 0);
        dest.writeString(this.city);
        dest.writeString(this.unitOfMesure);
        dest.writeString(this.address);
        dest.writeString(this.fullAddress);
        dest.writeString(this.userComment);
        dest.writeInt(this.exposureMode);
        dest.writeInt(this.flash);
        dest.writeFloat(this.focalLength);
        dest.writeString(this.focalLengthIn35mm);
        dest.writeString(this.fNumber);
        dest.writeInt(this.meteringMode);
        dest.writeInt(this.whiteBalance);
        dest.writeInt(this.notesFontSize);
        dest.writeInt(this.captureMode);
        dest.writeString(this.coordinates);
        dest.writeInt(this.overlayAlpha);
        dest.writeInt(this.dateVisibility);
        dest.writeInt(this.isUploadingAvailable);
        dest.writeInt(this.originalPhotoCloud);
        dest.writeInt(this.stampedPhotoCloud);
        dest.writeInt(this.isOriginalPhotoUploaded);
        dest.writeInt(this.isStampedPhotoUploaded);
        dest.writeInt(this.originalPhotoUploadingError);
        dest.writeInt(this.stampedPhotoUploadingError);
        dest.writeInt(this.paintColor);
        dest.writeInt(this.dateMode);
        dest.writeString(this.dateFormat);
        dest.writeString(this.dateSeparator);
        dest.writeInt(this.is24Date ? 1 : 0);
        dest.writeInt(this.isTimeZoneShown ? 1 : 0);
        dest.writeFloat(this.azimuth);
        dest.writeFloat(this.pitch);
        dest.writeFloat(this.roll);
        dest.writeInt(this.isCrosshairVisible);
        dest.writeInt(this.isRollVisible);
        dest.writeInt(this.isTiltVisible);
        dest.writeInt(this.tiltRollSize);
        dest.writeInt(this.crossHairSize);
        dest.writeInt(this.photoVersion);
        dest.writeInt(this.isGpsLocked);
    }

    /**
     * Rebuilds a Photo through the full constructor; fields that were not written to the parcel
     * keep their default values.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, in the order writeToParcel wrote them
            return new Photo(
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt() != 0,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readFloat(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readFloat(),
                    source.readFloat(),
                    source.readFloat(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt());
        }

        // Array factory required by Parcelable.Creator.
        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
