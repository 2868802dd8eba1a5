package app.photo;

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
import com.veltazo.util.PhotoExporter;
import com.veltazo.util.ImageUtil;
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

/** Low-level file and bitmap utilities used across the photo pipeline. */
public class PhotoUtils {

    private static final String TAG = "g";

    /**
     * Returns a filename that does not collide with any existing file in {@code dir}.
     * If {@code fileName} is already unique it is returned unchanged; otherwise a
     * counter in parentheses ({@code " (1)"}, {@code " (2)"}, ...) is inserted before
     * the {@code .jpg} extension.
     *
     * @param fileName the desired filename (must not be null)
     * @param dir      the directory to check for collisions (must not be null)
     * @return a unique filename
     */
    public static String uniqueFileName(String fileName, String dir) {
        String newFileName = fileName;
        newFileName = newFileName.replace(".jpg", "");
        int count = 0;
        String tempDirOrig = dir;
        while (new File(tempDirOrig, newFileName + ".jpg").exists()) {
            newFileName = fileName;
            newFileName = newFileName.replace(".jpg", "");
            newFileName += " (" + ++count + ")";
        }
        return newFileName + ".jpg";
    }

    /**
     * Deletes the original (pre-overlay) photo file when the app-specific Origin storage
     * folder exists. No-op if the Origin folder does not exist.
     *
     * @param edited  the photo whose origin file is deleted (must not be null)
     * @param context the Android context used to resolve the storage directory (must not be null)
     */
    public static void deleteOriginal(Photo edited, Context context) {
        String pathOrig = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "Veltazo" + File.separator + "Origin";
        if (new File(pathOrig).exists()) {
            try {
                new File(edited.getOriginUrl()).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recursively deletes {@code file} and all of its descendants.
     * Errors while walking the directory are printed and ignored.
     *
     * @param file  the file or directory to delete (must not be null)
     */
    public static void deleteRecursive(File file) {
        try {
            if (file.isDirectory()) {
                for (File child : file.listFiles())
                    deleteRecursive(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
    }

    /**
     * Decodes the photo's on-disk bitmap using {@link Bitmap.Config#ARGB_8888} and a mutable flag.
     * Returns {@code null} and logs the exception on failure.
     *
     * @param photo  the photo to decode (must not be null)
     * @return the decoded mutable bitmap, or null on error
     */
    public static Bitmap getBitmapFromPhoto(Photo photo) {
        Bitmap myBitmap = null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        option.inDither = true;
        option.inMutable = true;
        try {
            myBitmap = BitmapFactory.decodeFile(getPhotoPath(photo), option);
        }catch (Exception e){
            Log.e(TAG, "getBitmapFromPhoto: " + e.getMessage());
        }
        return myBitmap;
    }

    /**
     * Builds the output filename for a photo without a batch position.
     *
     * @param context  application context (must not be null)
     * @param photo    the source photo (must not be null)
     * @param variant  0 appends {@code .jpg}, 1 appends {@code -map.jpg}
     * @return the full filename
     */
    public static String buildFileName(Context context, Photo photo, int variant) {
        return buildFileNameWithPosition(context, photo, variant, null);
    }

    private static int getCameraQuality (Context context) {
        SharedPreferences preferences = Utils.getPreferences(context);
        int quality = preferences.getInt("camera_quality", 2);
        return switch (quality) {
            case 0 -> 25;
            case 1 -> 50;
            default -> 100;
        };
    }

    /**
     * Extracts a standard filesystem path from the photo's URL.
     * Handles both {@code file:///} URIs and plain paths.
     *
     * @param photo  the photo whose URL is resolved (must not be null)
     * @return a readable file-system path string
     */
    public static String getPhotoPath(Photo photo) {
        String path;
        String url = photo.getUrl();
        if (url.matches("file:///.*")) {
            path = URI.create(photo.getUrl().replaceAll(" ", "%20")).getPath();
        }else {
            path = url;
        }
        return path;
    }

    /**
     * Converts a raw path string (possibly a {@code file:///} URI) to a plain filesystem path.
     * Same conversion as {@link #getPhotoPath(Photo)}.
     *
     * @param path  the path string to convert (must not be null)
     * @return a filesystem path
     */
    public static String toFilePath(String path) {
        String tmpPath;
        if (path.matches("file:///.*")) {
            tmpPath = URI.create(path.replaceAll(" ", "%20")).getPath();
        }else {
            tmpPath = path;
        }
        return tmpPath;
    }

    /**
     * Creates a new bitmap of the given dimensions and draws {@code original} scaled into it.
     * The source bitmap is not recycled.
     *
     * @param original the source bitmap to scale (must not be null)
     * @param width    target width in pixels
     * @param height   target height in pixels
     * @return a new scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap original, int width, int height) {
        Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float ratioX = width / (float) (original.getWidth());
        float ratioY = height / (float) (original.getHeight());
        float middleX = 0;
        float middleY = 0;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(original, middleX, middleY, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Writes {@code bitmap} as a JPEG file at the photo's resolved path.
     * Deletes and recreates the file if it already exists.
     * Errors are caught and the stack trace is printed; no exception propagates.
     *
     * @param bitmap  the bitmap to write (must not be null)
     * @param photo   the photo whose URL determines the output path (must not be null)
     */
    public static void writeBitmap(Bitmap bitmap, Photo photo) {
        File destinationFile = new File(PhotoUtils.getPhotoPath(photo));
        if (destinationFile.exists()) {
            destinationFile.delete();
            destinationFile = new File(PhotoUtils.getPhotoPath(photo));
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(destinationFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns a variant of {@code newFile} that does not already exist in {@code tmpDirPath},
     * by appending an incrementing counter suffix ({@code " 1"}, {@code " 2"}, ...).
     *
     * @param fileName     original filename (used as the base for suffix insertion; must not be null)
     * @param newFile      initial candidate file (returned unchanged if it does not exist; must not be null)
     * @param tmpDirPath   parent directory path (must not be null)
     * @return a non-existing {@link File} object
     */
    private static File makeUniqueFile(String fileName, File newFile, String tmpDirPath) {
        String baseName = FilenameUtils.getBaseName(fileName);
        String[] arrayIn = new String[]{baseName, " " + 1, ".jpg"};
        String[] array = arrayIn.clone();
        int i = 1;
        while (newFile.exists()) {
            array[1] = " " + i++;
            String newName = "";
            for (int k = 0; k < 3; k++) {
                newName += array[k];
            }
            newFile = new File(tmpDirPath, newName);
        }
        return newFile;
    }

    /**
     * Returns a filename in {@code dir} that does not already exist:
     * {@code name.jpg}, then {@code name (1).jpg}, {@code name (2).jpg}, ...
     *
     * @param fileName  desired filename (must not be null)
     * @param dir       directory to check for collisions (must not be null)
     * @return a unique filename string
     */
    private static String uniqueFileNameIn(String fileName, String dir) {
        String newFileName = fileName;
        newFileName = newFileName.replace(".jpg", "");
        int count = 0;
        while (new File(dir, newFileName + ".jpg").exists()) {
            newFileName = fileName;
            newFileName = newFileName.replace(".jpg", "");
            newFileName += " (" + ++count + ")";
        }
        return newFileName + ".jpg";
    }

    /**
     * Builds the filename fragment for a single {@link ExportFilenameProperty}, followed by
     * {@code "-"}. Returns an empty fragment when the property has no value for this photo.
     *
     * @param property    the schema entry selecting which field is used
     * @param photo       the source photo supplying the field values
     * @param position    optional 0-based ordinal in the batch (used when field is position-aware)
     * @param replacement string to substitute for special characters in the fragment
     * @return a filename fragment
     */

    public static String buildNamePart(ExportFilenameProperty property, Photo photo, Integer position, String replacement){
        String resultName =  "";
        switch (property.getPreferencesText()){
            case "ExportOptionsDate":
                resultName +=  new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(photo.getDate()) + "-";
                break;
            case "ExportOptionsTime":
                resultName += new SimpleDateFormat("HH-mm-ss", Locale.ENGLISH).format(photo.getDate()) + "-";
                break;
            case "ExportOptionsNumber":
                resultName += position != null? "\u2116" + (position + 1) + "-" : "";
                break;
            case "ExportOptionsUserDefined":
                resultName += !TextUtils.isEmpty(property.getDisplayedText()) ?  property.getDisplayedText().replaceAll("/", "_")+"-" : "";
                break;
            case "ExportOptionsProjectName":
                resultName += !TextUtils.isEmpty(photo.getProjectName()) ?  photo.getProjectName()+"-" : "";
                break;
            case "ExportOptionsDescription":
                resultName += !TextUtils.isEmpty(photo.getDescription()) ? photo.getDescription()+"-" : "";
                break;
            case "ExportOptionsWatermark":
                resultName += !TextUtils.isEmpty(photo.getSign()) ?  photo.getSign()+"-" : "";
                break;
            case "ExportOptionsStreetAddress":
                if (!TextUtils.isEmpty(photo.getFullAddress())) {
                    resultName += photo.getFullAddress() + "-";
                } else if (!TextUtils.isEmpty(photo.getAddress()) && !photo.getAddress().startsWith("BLDG Facade:")) {
                    resultName += photo.getAddress().replace("Street Address:","") + "-";
                }
                break;
        }
        resultName = FilenameSanitizer.INSTANCE.replaceSpecialSymbols(resultName, replacement);
        return resultName;
    }

    /**
     * Renders {@code bitmap} to a uniquely-named JPEG file in the temporary export directory.
     * If the export directory does not exist it is created. Collisions are resolved via
     * {@link #makeUniqueFile}.
     *
     * @param context   the Android context (must not be null)
     * @param bitmap    the bitmap to write (must not be null)
     * @param photo     the photo used to build the filename (must not be null)
     * @param position  optional batch position used in the filename
     * @return the newly created {@link File} in the export directory
     */
    public static File saveBitmapToExport(Context context, Bitmap bitmap, Photo photo, Integer position) {

        String tmpDirPath = PhotoExporter.tempDir;
        String baseName = buildFileNameWithPosition(context, photo, 0, position);
        File newFile = new File(tmpDirPath, baseName);
        File tmpDir = new File(tmpDirPath);

        try {
            if (!tmpDir.exists()) tmpDir.mkdirs();
            if (newFile.exists()) {
                newFile = makeUniqueFile(baseName, newFile, tmpDirPath);
            }
            newFile.createNewFile();
            try (OutputStream fOutputStream = new FileOutputStream(newFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
                fOutputStream.flush();
                fOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newFile;
    }

    /**
     * Saves a bitmap to the device's external Pictures directory using MediaStore on Android 29+
     * or the legacy file API on older versions.
     *
     * <p>After writing, passes the resulting URI to
     * {@link ImageUtil#rememberTakenPhotoUri}.
     *
     * @param context     the Android context (must not be null)
     * @param bitmap      the bitmap to save (must not be null)
     * @param fileName    the output filename (must not be null)
     * @param quality     JPEG compression quality (0-100)
     * @return the URI of the saved image
     * @throws IOException if the output stream cannot be opened
     */
    public static Uri saveToGallery(Context context, Bitmap bitmap, String fileName, int quality) throws IOException {
        Uri images;
        ContentResolver contentResolver = context.getContentResolver();
        OutputStream fos;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            images = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = contentResolver.openOutputStream(Objects.requireNonNull(images));
        } else {

            String imagesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();
            File image = new File(imagesDir, fileName);
            fos = new FileOutputStream(image);
            images = Uri.fromFile(image);
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        Objects.requireNonNull(fos).close();
        ImageUtil.rememberTakenPhotoUri(context, images);
        return images;
    }

    /**
     * Saves {@code result} to the gallery/Pictures folder, writes the photo's metadata into it
     * and triggers a MediaScanner scan so the image appears in the system gallery.
     *
     * @param result   the bitmap to save (null-safe: method is a no-op if null)
     * @param context  the Android context (must not be null)
     * @param photo    the photo used for the metadata and to build the filename
     */
    public static void saveAndScan(Bitmap result, Context context, Photo photo) {
        if (result != null) {
            try {
                int cameraQuality;
                File file;
                Uri imageUri;
                String picturesDir;
                String fileName;

                picturesDir = Environment.getExternalStorageDirectory().toString() + "/Pictures";
                fileName = buildFileNameWithPosition(context, photo, 0, null);
                fileName = uniqueFileNameIn(fileName, picturesDir);
                file = new File(picturesDir, fileName);
                cameraQuality = getCameraQuality(context);

                imageUri = saveToGallery(context, result, fileName, cameraQuality);

                try (ParcelFileDescriptor saveExiff = context.getContentResolver().openFileDescriptor(imageUri, "rw")) {
                    ImageUtil.writeExifToDescriptor(saveExiff.getFileDescriptor(), photo, context);

                    saveExiff.close();
                }
                scanFile(context, file);

                SharedPreferences spPendingUri = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spPendingUri.edit();
                editor.putString("signedPath", file.getPath()).apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggers the Android MediaScanner for a single file so it appears in gallery apps.
     *
     * @param context  the Android context (must not be null)
     * @param f        the {@link File} to scan (must not be null)
     */
    public static void scanFile(Context context, File f) {
        MediaScannerConnection.scanFile(context, new String[]{f.getPath()}, new String[]{"image/jpg"}, null);
    }

    /**
     * Builds the output filename for a photo at a given batch position.
     * When {@link Utils#isPremium} returns true, filename parts are derived from
     * the user's saved {@link ExportFilenameProperty} preferences; otherwise a default
     * {@code Veltazo-<date>} name is produced.
     *
     * @param context   application context (must not be null)
     * @param photo     the source photo (must not be null)
     * @param variant   0 appends {@code .jpg}, 1 appends {@code -map.jpg}, anything else no extension
     * @param position  0-based ordinal in the batch (used when the {@code ExportOptionsNumber} field is active)
     * @return the full filename
     */
    public static String buildFileNameWithPosition(Context context, Photo photo, int variant, Integer position) {
        Log.d("Property debug: ", "1, position:" + position);
        StringBuilder name = new StringBuilder();
        boolean isPurchased = Utils.isPremium(context);

        if (isPurchased) {
            SharedPreferences preferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
            String json = preferences.getString("custom_export_filename_settings", "");
            ArrayList<ExportFilenameProperty> propertiesList = new Gson().fromJson(json, new TypeToken<ArrayList<ExportFilenameProperty>>(){}.getType());
            if (propertiesList == null) propertiesList = new ArrayList<>();
            String specialSymbolReplacement = preferences.getString("SpecialSymbolReplacement", "-");

            for (ExportFilenameProperty property : propertiesList) {
                if (property.isActive())
                    name.append(buildNamePart(property, photo, position, specialSymbolReplacement));
            }
            if (name.length() > 0) {
                name.setLength(name.length() - 1);
            } else {
                name.append("Veltazo-");
                name.append(new SimpleDateFormat(photo.getDateFormat(), Locale.ENGLISH).format(photo.getDate()));
            }

        } else {
            name.append("Veltazo-");
            name.append(new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH).format(photo.getDate()));
        }

        switch (variant) {
            case 0:
                name.append(".jpg");
                break;
            case 1:
                name.append("-map.jpg");
                break;
            default:
                break;
        }
        return name.toString();
    }
}
