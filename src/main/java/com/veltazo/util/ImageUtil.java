/*
 * Writes a photo's metadata into image EXIF tags and keeps a short list of camera-taken photo
 * URIs, alongside bitmap helpers. writeExif sets GPS, time, camera and text tags on an
 * ExifInterface and saves them once at the end; writeExifToFile and writeExifToDescriptor open the
 * interface on a file or descriptor and print any IOException instead of throwing.
 * rememberTakenPhotoUri and clearTakenPhotoUris share a JSON string list under one key in the
 * "MY_SHARED_PREF" preferences: the first appends to it, the second deletes each listed image and
 * drops the key. The other methods scale, round or decode bitmaps and check whether a context is
 * still usable.
 */
package com.veltazo.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Rational;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltazo.model.Photo;

import app.photo.PhotoHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ImageUtil {

    /**
     * Throws IOException from saveAttributes, which the two wrappers below catch. Latitude and
     * longitude become unsigned degree, minute and second rationals, with the hemisphere carried
     * separately in the Ref tags.
     */
    public static void writeExif(ExifInterface exifInterface, Photo photo, final Context context) throws IOException {
        double latitude = photo.getLatitude();
        double longitude = photo.getLongitude();
        String latitudeExifFormat = toGpsRational(latitude);
        String longitudeExifFormat = toGpsRational(longitude);
        SharedPreferences settings;

        settings = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // EXIF altitude reference: 0 for above sea level, 1 for below, so an altitude of exactly 0
        // is written as 1. The magnitude goes into GPSAltitude further down through Math.abs.
        exifInterface.setAttribute("GPSAltitudeRef",
                String.valueOf(photo.getAltitude() > 0 ? 0 : 1));
        exifInterface.setAttribute("GPSLatitude", latitudeExifFormat);

        exifInterface.setAttribute("GPSLongitude", longitudeExifFormat);

        exifInterface.setAttribute("GPSLatitudeRef",
                String.valueOf(GPSCoordinateConverter.getDirectionLatitude(photo.getLatitude())));
        exifInterface.setAttribute("GPSLongitudeRef",
                String.valueOf(GPSCoordinateConverter.getDirectionLongitude(photo.getLongitude())));

        exifInterface.setAttribute("Model", Build.MANUFACTURER + Build.PRODUCT);
        SimpleDateFormat dateFormatExif = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        // Uses the device's default time zone, unlike GPSTimeStamp below, which is forced to GMT.
        exifInterface.setAttribute("DateTime", dateFormatExif.format(new Date(photo.getDate())).replaceAll("\\.", ""));

        SimpleDateFormat utcTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        utcTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Time of day only; this method sets no GPS date tag.
        exifInterface.setAttribute("GPSTimeStamp", utcTimeFormat.format(photo.getDate()));
        exifInterface.setAttribute("TAG_NAME", String.valueOf(photo.getProjectName()));
        exifInterface.setAttribute("Make", "Android");
        exifInterface.setAttribute("Flash", String.valueOf(photo.getFlash()));
        exifInterface.setAttribute("WhiteBalance", String.valueOf(photo.getWhiteBalance()));
        exifInterface.setAttribute("GPSAltitude", new Rational(Math.abs(photo.getAltitude()), 1).toString());
        // Focal length is kept to tenths by truncation, e.g. 4.37 becomes 43/10.
        exifInterface.setAttribute("FocalLength",
                new Rational((int) (photo.getFocalLength() * 10), 10).toString());

        // Below Android N only the tags above are written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This stored flag decides whether the two bearing tags and GPSImgDirectionRef are
            // written; GPSDestBearingRef below is written either way.
            boolean hasCompass = settings.getBoolean("FEATURE_SENSOR_ACCELEROMETER", false);
            if (hasCompass) {
                exifInterface.setAttribute("GPSDestBearing",
                        new Rational(photo.getBearing(), 1).toString());
                exifInterface.setAttribute("GPSImgDirection",
                        new Rational(photo.getBearing(), 1).toString());
                exifInterface.setAttribute("GPSImgDirectionRef",
                        photo.isTrueNorth() ? "T" : "M");
            }
            exifInterface.setAttribute("GPSDOP", new Rational(photo.getAccuracy(), 1).toString());
            exifInterface.setAttribute("GPSDestBearingRef",
                    photo.isTrueNorth() ? "T" : "M");
            exifInterface.setAttribute("MeteringMode", String.valueOf(photo.getMeteringMode()));
            exifInterface.setAttribute("Software", "Fotomark");
            exifInterface.setAttribute("UserComment", photo.getUserComment());
            exifInterface.setAttribute("ExposureMode", String.valueOf(photo.getExposureMode()));
            exifInterface.setAttribute("DateTimeDigitized",
                    dateFormatExif.format(new Date(photo.getDate())));
            exifInterface.setAttribute("DateTimeOriginal",
                    dateFormatExif.format(new Date(photo.getDate())));
            exifInterface.setAttribute("GPSMapDatum", "WGS-84");
            exifInterface.setAttribute("GPSAreaInformation",
                    photo.getAddress());
            exifInterface.setAttribute("MakerNote", "fotomark.example");
            String projectName = photo.getProjectName();
            String description = photo.getDescription();
            String watermark = photo.getSign();
            String roll;
            String pitch;
            String tilt;
            roll = String.valueOf(photo.getRoll());
            pitch = String.valueOf(photo.getPitch());
            // Pitch is labelled as the tilt angle, and both angles go into ImageDescription on two
            // lines.
            tilt = "tilt_angle_deg= " + pitch + " / \n" + "roll_angle_deg=" + roll;
            // Replaces the UserComment set a few lines above, since the later setAttribute for the
            // same tag wins; a null field appears as the text "null".
            exifInterface.setAttribute("UserComment", "PROJECT NAME: " + projectName + " " +
                    "DESCRIPTION: " + description + " " +
                    "WATERMARK: " + watermark);
            exifInterface.setAttribute("ImageDescription", tilt);
        }
        // Nothing reaches the image until this call, which writes out every tag staged above.
        exifInterface.saveAttributes();
    }

    /**
     * Errors are only printed, so callers get no sign that the tags were not written.
     */
    public static void writeExifToFile(File file, Photo photo, Context context) {
        try {
            ExifInterface exifInterface = new ExifInterface(file);
            writeExif(exifInterface, photo, context);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same handling as writeExifToFile on an already opened descriptor, which this method does not
     * close.
     */
    public static void writeExifToDescriptor(FileDescriptor fileDescriptor, Photo photo, Context context) {
        try {
            ExifInterface exifInterface = new ExifInterface(fileDescriptor);
            writeExif(exifInterface, photo, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void rememberTakenPhotoUri(Context context, Uri uri) {
        SharedPreferences settings = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        String json = settings.getString("default_camera_taken_photos_uri", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> photoUris = gson.fromJson(json, type);
        // The list holds at most two entries: once it has two, the next call starts a fresh list,
        // so [a, b] plus c becomes [c].
        if (photoUris == null || photoUris.size() == 2) {
            photoUris = new ArrayList<>();
        }
        photoUris.add(String.valueOf(uri));
        settings.edit()
                .putString("default_camera_taken_photos_uri", new Gson().toJson(photoUris))
                .apply();
    }

    // degrees, minutes and seconds of the absolute coordinate as EXIF rationals
    public static String toGpsRational(double coordinate) {
        // Negative input is replaced by its magnitude, since the sign is carried in the Ref tags
        // instead.
        if (!(coordinate > 0)) {
            coordinate = -coordinate;
        }
        StringBuilder gpsFormat = new StringBuilder();
        gpsFormat.append((int) coordinate)
                .append("/").append(1).append(",");
        // Example: 48.8566 gives 48/1, then 0.8566 × 60 = 51.396 gives 51/1, then 0.396 × 60000 =
        // 23760 gives 23760/1000, about 23.76 seconds; floating-point error can shift the last
        // digits.
        double v = 60 * (coordinate % 1.0);
        gpsFormat.append((int) v).append("/").append(1).append(",");
        double v1 = 60000 * (v % 1.0);
        gpsFormat.append((int) v1).append("/").append(1000);

        return gpsFormat.toString();
    }

    /**
     * Null counts as inactive; an Activity is active until it is finishing or destroyed; any other
     * context counts as active.
     */
    public static boolean isContextActive(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            return !(activity.isDestroyed() || activity.isFinishing());
        }

        return true;
    }

    /**
     * Deletes every remembered image, then removes the key even when nothing was stored.
     */
    public static void clearTakenPhotoUris(Context context) {
        ContentResolver resolver = context.getContentResolver();
        SharedPreferences settings = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        String json = settings.getString("default_camera_taken_photos_uri", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> photoUris = gson.fromJson(json, type);
        if (photoUris != null && photoUris.size() > 0) {
            for (String photoUri : photoUris) {
                // Grants write access on each URI to the named package before deleting it.
                context.grantUriPermission("com.veltazo.fileprovider", Uri.parse(photoUri),
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // From Android Q the delete goes through the content resolver; earlier versions
                // delete the file at the URI's path and rescan it so the media store drops its
                // entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    resolver.delete(Uri.parse(photoUri), null, null);
                } else {
                    File file = new File(Uri.parse(photoUri).getPath());
                    file.delete();
                    scanMediaFile(file, context);
                }
            }
        }
        settings.edit()
                .remove("default_camera_taken_photos_uri")
                .apply();

    }

    /** Converts a length in pixels to density-independent pixels. */
    public static int convertPxInDp(Activity activity, float px) {
        // Example: 90 px at density 2.0 gives 45 dp, rounded to the nearest integer.
        return Math.round(px / activity.getResources().getDisplayMetrics().density);
    }

    /** Draws a drawable resource into a new bitmap of the given size. */
    public static Bitmap getThumbnail(Activity activity, int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        // Sizes below 1 are raised to 1 because createBitmap rejects zero or negative dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    /** Returns a copy of the bitmap scaled to width x height with rounded corners. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height, float radius) {
        Bitmap output = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, output.getWidth(), output.getHeight());
        // The rounded rectangle acts as a mask: SRC_IN then keeps the bitmap's pixels only where
        // the mask was drawn, and the whole source is stretched to fill the output.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
        return output;
    }

    /** Saves each photo with its overlays to the gallery, on the caller's thread. */
    public static void copyImagesToCameraAlbum(List<Photo> photos, Context context) {
        for (Photo photo : photos) {
            PhotoHelper.getInstance().getStorage().saveOverlay(photo, context);
        }
    }

    /** Decodes an image file, sampled down so that it fits in maxWidth x maxHeight. */
    public static Bitmap getAlbumThumbnail(Context context, String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; if the file cannot be decoded they stay at or
        // below zero and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // BitmapSampler picks the sample size from the smaller of the two bounds, and the second
        // pass decodes the pixels at that size.
        options.inSampleSize = BitmapSampler.computeSampleSize(options,
                Math.min(maxWidth, maxHeight), -1);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static void scanMediaFile(File file, Context context) {
        String path = file.getPath();
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpg"}, null);
    }
}
