/*
 * Builds export file names and writes photo bitmaps out as JPEG files. A name comes either from a
 * fixed date pattern or, for premium users, from a list of filename parts saved as JSON in shared
 * preferences, each part made by getFilenamePart. saveBitmapToFile writes into the exporter's temp
 * directory and adds a numeric suffix when the name is taken. saveSignedPhoto runs a longer
 * sequence: build a unique name, write through saveBitmapToMediaStore, write EXIF into the stored
 * item, trigger a media scan, then store the path in preferences. JPEG quality for both writers
 * comes from getJpegQuality.
 */
package com.veltazo.util.photohelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltazo.model.ExportFilenameProperty;
import com.veltazo.model.Photo;
import com.veltazo.util.FilenameSanitizer;
import com.veltazo.util.ImageUtil;
import com.veltazo.util.PhotoExporter;
import com.veltazo.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

/**
 * Declared abstract so the static helpers are used without an instance.
 */
public abstract class PhotoUtil {
    private static final String logTag = "PhotoUtil";

    //===========================================================
    // Public Static methods
    //===========================================================
    public static String getUniqueFileName(String fileName, String dirPath) {
        // Designate file name without extension
        String fileNameWithoutExtn = fileName.replace(".jpg", "");
        // Designate the file extension
        String fileExtn = ".jpg";
        // Create object of File
        File file = new File(dirPath, fileNameWithoutExtn + fileExtn);
        // tmp stays empty while the first name is free, so a free name comes back unchanged apart
        // from ".jpg".
        String tmp = "";
        int i = 1;

        // Check there is no file having given name
        while (file.exists()) {
            // Add suffix to the filename
            tmp = " (" + i + ")";
            // Example: if "a.jpg" and "a (1).jpg" both exist, the loop tries " (1)" and then "
            // (2)" and returns "a (2).jpg"; replace removes every ".jpg" in the name, not only a
            // trailing one.
            i++;
            // Reallocate the file as per updated name
            file = new File(dirPath, fileNameWithoutExtn + tmp + fileExtn);
        }

        // Return the unique name
        return fileNameWithoutExtn + tmp + fileExtn;
    }

    public static void deleteOriginPhoto(Photo item, Context context)
    {
        // The existence check covers only the Origin folder; the file actually deleted is whatever
        // path the photo's origin URL holds.
        File originFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "Veltazo" + File.separator + "Origin");
        if (originFolder.exists())
        {
            try
            {
                File file = new File(item.getOriginUrl());
                // The boolean result of delete is ignored, so a missing file passes silently.
                file.delete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getBitmapFromPhoto(Photo photo) {
        // A mutable ARGB_8888 bitmap lets callers draw onto the decoded image; decodeFile returns
        // null when the file is missing or cannot be decoded.
        BitmapFactory.Options bitOpt = new BitmapFactory.Options();
        bitOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitOpt.inDither = true;
        bitOpt.inMutable = true;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(PhotoUtil.getPhotoPath(photo), bitOpt);
        } catch (Exception ex) {
            Log.e(logTag, "getBitmapFromPhoto: " + ex.getMessage());
        }
        return bitmap;
    }

    public static BitmapFactory.Options getBitmapBounds(Photo photo)
    {
        BitmapFactory.Options bitOpt = new BitmapFactory.Options();
        bitOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // With inJustDecodeBounds no pixels are allocated; callers read the image size from
        // outWidth and outHeight on the returned options.
        bitOpt.inJustDecodeBounds = true;
        try {
          BitmapFactory.decodeFile(PhotoUtil.getPhotoPath(photo), bitOpt);
        } catch (Exception ex) {
            Log.e(logTag, "getBitmapFromPhoto: " + ex.getMessage());
        }
        return bitOpt;
    }

    public static String getExportFileName(Context context, Photo photo, int type) {
        // Passing no index means the number part of a custom name produces nothing.
        return buildExportFileName(context, photo, type, null);
    }

    /**
     * type 0 appends ".jpg" and type 1 appends "-map.jpg"; i is zero-based and is shown as i + 1
     * by the number part.
     */
    public static String buildExportFileName(Context context, Photo photo, int type, Integer i) {
        StringBuilder sb = new StringBuilder();
        if (Utils.isPremium(context)) {
            SharedPreferences prefs = context.getSharedPreferences("MY_SHARED_PREF", context.MODE_PRIVATE);
            // Gson returns null for the empty default string, which the null check below turns
            // into an empty list.
            String savedXml = prefs.getString("custom_export_filename_settings", "");
            ArrayList<ExportFilenameProperty> exportSettings =
                    new Gson().fromJson(savedXml, new TypeToken<ArrayList<ExportFilenameProperty>>() {
                    }.getType());
            if (exportSettings == null)
                exportSettings = new ArrayList<>();
            String specialSymbol = prefs.getString("SpecialSymbolReplacement", "-");
            String separator = prefs.getString("UserDefinedSeparator", "-");

            // List order sets the order of parts in the name, and each non-empty part already ends
            // with the separator.
            for (ExportFilenameProperty prop : exportSettings) {
                if (prop.isActive()) {
                    sb.append(PhotoUtil.getFilenamePart(prop, photo, i, specialSymbol, separator));
                }
            }

            if (sb.length() > 0) {
                // Drops the last character, the trailing separator when it is one character long:
                // parts "Site-" and "№3-" give "Site-№3".
                sb.setLength(sb.length() - 1);
            } else {
                // If no active part produced any text, the name falls back to "Veltazo-" plus
                // the date in the photo's own pattern.
                sb
                        .append("Veltazo-")
                        .append(new SimpleDateFormat(photo.getDateFormat(), Locale.ENGLISH).format(photo.getDate()));
            }
        } else {
            // Non-premium users always get "Veltazo-" followed by the date in yyyy-MM-dd HH-mm-ss
            // form.
            sb
                    .append("Veltazo-")
                    .append(new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH).format(photo.getDate()));
        }

        // Any type other than 0 or 1 adds no extension.
        switch (type) {
            case 0:
                sb.append(".jpg");
                break;
            case 1:
                sb.append("-map.jpg");
                break;
        }

        return sb.toString();
    }

    /**
     * A retake always uses the configured export quality; any other photo uses 100 unless that
     * quality is set to apply to originals as well.
     */
    public static int getJpegQuality(boolean isRetake) {
        if (isRetake)
            return Utils.getExportQuality();
        else
            return Utils.isExportQualityAppliedToOriginal() ? Utils.getExportQuality() : 100;
    }

    public static String getPhotoPath(Photo photo) {
        String path = photo.getUrl();
        if (path.matches("file:///.*")) {
            path = URI.create(photo.getUrl().replaceAll(" ", "%20")).getPath();
        }
        return path;
    }

    /**
     * Same conversion as getPhotoPath, applied to a raw string.
     */
    public static String toFilePath(String path) {
        if (path.matches("file:///.*"))
            return URI.create(path.replaceAll(" ", "%20")).getPath();
        return path;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // X and Y are scaled separately, so the aspect ratio is not kept: 400x200 into 200x200
        // gives ratioX 0.5 and ratioY 1.0, with the pivot at the top-left corner.
        float ratioX = width / (float) bitmap.getWidth();
        float ratioY = height / (float) bitmap.getHeight();
        float middleX = 0;
        float middleY = 0;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(tmpBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the image while it is scaled.
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return tmpBitmap;
    }

    @SuppressWarnings("StringBufferMayBeStringBuilder")
    private static File findAvailableFile(String fileName, File f, String exportDirectory) {
        // Suffixes here take the form "name 1.jpg", unlike the " (1)" form of makeUniqueFileName;
        // the passed file f is the first candidate checked.
        int i = 1;

        while (f.exists()) {
            // Example: with "a.jpg" taken, this tries "a 1.jpg", then "a 2.jpg", until it finds a
            // name that does not exist.
            f = new File(exportDirectory, new StringBuilder().append(FilenameUtils.getBaseName(fileName)).append(" ").append(i++).append(".jpg").toString());
        }
        return f;
    }

    private static String makeUniqueFileName(String fileName, String dirPath) {
        // Designate file name without extension
        String fileNameWithoutExtn = fileName.replace(".jpg", "");
        // Designate the file extension
        String fileExtn = ".jpg";
        // Create object of File
        File file = new File(dirPath, fileNameWithoutExtn + fileExtn);
        // Empty while the first name is free; otherwise the loop below sets it to " (n)".
        String tmp = "";
        int i = 1;

        // Check there is no file having given name
        while (file.exists()) {
            // Add suffix to the filename
            tmp = " (" + i + ")";
            i++;
            // Reallocate the file as per updated name
            file = new File(dirPath, fileNameWithoutExtn + tmp + fileExtn);
        }

        // Return the unique name
        return fileNameWithoutExtn + tmp + fileExtn;
    }

    /**
     * Parts are picked by the property's preferences key; unknown keys and empty photo fields give
     * "", which adds nothing. The result goes through replaceSpecialSymbols with the user's
     * replacement symbol.
     */
    public static String getFilenamePart(ExportFilenameProperty prop, Photo photo, Integer i, String specialSymbol, String separator) {
        String part = "";
        switch (prop.getPreferencesText()) {
            case "ExportOptionsDate":
                part = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(photo.getDate()) + separator;
                break;
            case "ExportOptionsTime":
                part = new SimpleDateFormat("HH-mm-ss", Locale.ENGLISH).format(photo.getDate()) + separator;
                break;
            case "ExportOptionsWatermark":
                if (!TextUtils.isEmpty(photo.getSign()))
                    part = photo.getSign() + separator;
                break;
            case "ExportOptionsStreetAddress":
                if (!TextUtils.isEmpty(photo.getFullAddress()))
                    part = photo.getFullAddress() + separator;
                else if (!TextUtils.isEmpty(photo.getAddress()) && !photo.getAddress().startsWith("BLDG Facade:"))
                    part = photo.getAddress().replace("Street Address:", "") + separator;
                break;
            case "ExportOptionsUserDefined":
                if (!TextUtils.isEmpty(prop.getDisplayedText()))
                    part = prop.getDisplayedText().replaceAll("/", "_") + separator;
                break;
            case "ExportOptionsDescription":
                if (!TextUtils.isEmpty(photo.getDescription()))
                    part = photo.getDescription() + separator;
                break;
            case "ExportOptionsNumber":
                if (i != null)
                    part = "\u2116" + (i + 1) + separator;
                break;
            case "ExportOptionsProjectName":
                if (!TextUtils.isEmpty(photo.getProjectName())) {
                    part = photo.getProjectName() + separator;
                }
                break;
        }
        return FilenameSanitizer.INSTANCE.replaceSpecialSymbols(part, specialSymbol);
    }

    public static File saveBitmapToFile(Context context, Bitmap bitmapImage, Photo photo, Integer i, boolean isRetake) {
        // Exports are written into the exporter's temp directory, which is created below if it is
        // missing.
        String fullPath = PhotoExporter.tempDir;
        String fileName = buildExportFileName(context, photo, 0, i);

        File dir = new File(fullPath);
        File file = new File(fullPath, fileName);
        try {
            //if directory doesn't exists, create it
            if (!dir.exists())
                dir.mkdirs();


            // On a name collision, findAvailableFile picks "name 1.jpg", "name 2.jpg" and so on.
            if (file.exists())
                file = findAvailableFile(fileName, file, fullPath);

            //if the file doesn't exists, create it
            file.createNewFile();

            //file writer
            OutputStream fOut = new FileOutputStream(file);

            int jpegQuality = getJpegQuality(isRetake);
            //saving the file
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fOut);
            fOut.flush(); // Not really required
            fOut.close(); // do not forget to close the stream
        } catch (IOException e) {
            // The File is returned even after an IOException, so it may be empty or missing.
            e.printStackTrace();
        }
        return file;
    }

    public static Uri saveBitmapToMediaStore(Context context, Bitmap bitmapImage, String fileName, int quality) throws IOException {
        Uri imageUri;
        OutputStream fileOutStream;
        // From Android Q on, the image is inserted into MediaStore under Pictures; older versions
        // write straight into the public Pictures directory. If insert returns null,
        // requireNonNull throws NullPointerException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            fileOutStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));

        } else {
            String filePath = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .toString();
            File file = new File(filePath, fileName);
            fileOutStream = new FileOutputStream(file);
            imageUri = Uri.fromFile(file);
        }

        bitmapImage.compress(Bitmap.CompressFormat.JPEG, quality, fileOutStream);
        Objects.requireNonNull(fileOutStream).close();
        // The resulting URI is recorded through ImageUtil after the stream is closed.
        ImageUtil.rememberTakenPhotoUri(context, imageUri);

        return imageUri;
    }

    public static void saveSignedPhoto(Bitmap bitmapImage, Context context, Photo photo, boolean isRetake) {
        if (bitmapImage != null)
            try {
                String path = Environment.
                        getExternalStorageDirectory().toString() + "/Pictures";


                // Uniqueness is checked against files under external storage /Pictures, the same
                // folder the MediaStore entry uses.
                String uniqueFileName = makeUniqueFileName(getExportFileName(context, photo, 0), path);

                File fileCreated = new File(path, uniqueFileName);
                Uri imageUri = saveBitmapToMediaStore(context, bitmapImage, uniqueFileName, getJpegQuality(isRetake));
                // The descriptor is opened "rw" so EXIF data can be written into the JPEG that was
                // just compressed.
                ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(imageUri, "rw");
                ImageUtil.writeExifToDescriptor(fileDescriptor.getFileDescriptor(), photo, context);
                fileDescriptor.close();
                // The scan and the saved "signedPath" both use the path built from the unique
                // name.
                scanMediaFile(context, fileCreated);
                SharedPreferences photoPreferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = photoPreferences.edit();
                editor.putString("signedPath", fileCreated.getPath()).apply();

            } catch (Exception e) {
                // A null bitmap skips everything, and any other failure is only printed, so
                // callers get no signal either way.
                e.printStackTrace();
            }
    }

    public static void scanMediaFile(Context context, File fileToScan) {
        // No completion callback is passed, so the scan runs without telling the caller when it
        // finishes.
        MediaScannerConnection.scanFile(context, new String[]{fileToScan.getPath()}, new String[]{"image/jpg"}, null);
    }
}
