/*
 * Produces shareable copies of a list of photos (JPEGs with EXIF, KML, KMZ, CSV, an HTML summary
 * and a zip archive) in a share folder under the app's external pictures directory, then wraps
 * those files in share or email intents. A caller first calls prepareExport or prepareZipExport,
 * which sort the photos, choose a project name, create the share folder and set zipMode. start()
 * then runs run() on this thread, and run() performs the steps that ExportSettings enables,
 * reporting through a ProgressListener or a ZipSizeListener. The folder paths are static and set
 * by every constructor. zipFile is written by the zip step and read afterwards by the intent
 * builders and recompressPhotos.
 */
package com.veltazo.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.opencsv.CSVWriter;
import com.veltazo.R;
import com.veltazo.model.Coordinate;
import com.veltazo.model.Photo;

import app.photo.PhotoHelper;
import app.photo.PhotoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * run() reads photos and zipMode, and only the two prepare methods set them, so one of those must
 * be called before start(); the other public helpers start their own threads or run on the
 * caller's thread.
 */
public class PhotoExporter extends Thread {

    /**
     * Every constructor reassigns these static paths from its context, and other code reads
     * PhotoExporter.shareDir directly, so the values always come from the most recently built
     * instance.
     */
    public static String picturesDir;
    /**
     * Wiped before and after the image export and before single-photo and async sharing, so any
     * files left in it from an earlier run never carry over.
     */
    public static String tempDir;
    public static String shareDir;

    private static final String logTag = PhotoExporter.class.getSimpleName();

    /**
     * Set by resolveProjectName; it names the CSV file and the KML file that writeKmlFile writes
     * into shareDir.
     */
    private String projectName;
    /**
     * A sibling of shareDir under picturesDir, so an archive of shareDir is never written inside
     * the folder being zipped.
     */
    private String zipDir;
    /**
     * Holds the context without keeping it alive; every contextRef.get() call here relies on the
     * context still being reachable while the export runs.
     */
    private WeakReference<Context> contextRef;
    /**
     * The archive most recently created by writeZipArchive; sizeInMb, both intent builders,
     * shareAsync and recompressPhotos read it after that call.
     */
    private File zipFile;
    private List<Photo> photos;
    private ExportSettings settings;
    /**
     * Read once at construction; it decides whether bearing values appear in the CSV, the HTML
     * text and the camera mode description.
     */
    private boolean hasAccelerometer;

    private ProgressListener progressListener;
    private ZipSizeListener zipSizeListener;
    /**
     * Chooses which pipeline run() follows: false after prepareExport, true after
     * prepareZipExport.
     */
    private boolean zipMode;
    /**
     * Changed only when an archive reaches 5 MB; otherwise it keeps its earlier value, which
     * starts at 0.
     */
    private float zipSizeMb = 0;

    public PhotoExporter(Context context) {
        this.settings = new ExportSettings(context);
        this.contextRef = new WeakReference<>(context);
        this.hasAccelerometer = settings.getPreferences()
                .getBoolean("FEATURE_SENSOR_ACCELEROMETER", false);
        // The Zip and Share folders below are derived from this app-specific pictures folder;
        // tempDir sits in the external cache directory instead.
        picturesDir = contextRef.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        zipDir = picturesDir + File.separator + "Zip";
        shareDir = picturesDir + File.separator + "Share";
        tempDir = context.getExternalCacheDir() + File.separator + "veltazoTemp";
    }

    /**
     * Depth-first listing in which each directory comes directly before its contents, an order
     * that zipDirectory relies on when it writes directory entries. The dirs flag affects only the
     * top level, because the recursive call always passes true. For example, with dirs false, a
     * folder holding a/b/x.jpg and y.csv yields b, x.jpg and y.csv, but not a.
     */
    private List<File> listFilesRecursive(File folder, boolean dirs){
        List<File> files = new ArrayList<>();
        // listFiles returns null for a path that is not a readable directory, and that case yields
        // an empty list.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File file : children) {
                if (file.isFile())
                    files.add(file);
                if (file.isDirectory()) {
                    if (dirs)
                        files.add(file);
                    files.addAll(listFilesRecursive(file, true));
                }
            }
        }
        return files;
    }

    /**
     * The authority has to match a FileProvider declared by the app, and the file must lie under a
     * path that provider exposes, or getUriForFile throws IllegalArgumentException.
     */
    private Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.veltazo.fileprovider", file);
    }

    /**
     * The steps run in a fixed order. The KMZ step runs first and leaves only its .kmz file in
     * shareDir. Photos, the HTML details, the KML and the CSV follow, and the zip comes last so
     * that it captures everything the earlier steps wrote.
     */
    private void runExportSteps() {
        if (settings.isExportKmz()) {
            if (progressListener != null) {
                progressListener.onStage(contextRef.get().getString(R.string.export_stage_kmz_preparing));
            }
            // writeKmzFile builds a temporary folder under shareDir, zips it into a .kmz and
            // deletes the folder before the other steps add files.
            writeKmzFile(photos);
        }

        if (settings.isExportPhotos()) {
            if (progressListener != null) {
                progressListener.onStage(contextRef.get().getString(R.string.export_stage_preparing_photos));
            }
            exportImages(photos);
        }

        if (settings.isExportPhotoDetails()) {
            if (progressListener != null) {
                progressListener.onStage("Preparing photo details");
            }
            writeHtmlDetails();
        }

        if (settings.isExportKml()) {
            if (progressListener != null) {
                progressListener.onStage(contextRef.get().getString(R.string.export_stage_preparing_kml_file));
            }
            writeKmlFile(shareDir, projectName, photos);
        }

        if (settings.isExportCsv()) {
            if (progressListener != null) {
                progressListener.onStage(contextRef.get().getString(R.string.export_stage_preparing_csv_file));
            }
            writeCsvFile(photos);
        }

        // Archives the whole of shareDir, so its contents depend on which of the earlier steps
        // ran; no stage message is sent for this step.
        if (settings.isExportZip()) {
            writeZipArchive(photos);
        }

        if (progressListener != null) {
            progressListener.onStage(contextRef.get().getString(R.string.export_stage_finishing_export));
        }
        // Called once, on this export thread, after all enabled steps have finished.
        progressListener.onFinished();
    }

    /**
     * Follows the same order as runExportSteps but uses the mail flags, sends no stage messages
     * and writes no HTML details file. It ends by reporting to zipSizeListener whether the archive
     * reached the size limit.
     */
    private void runZipExportSteps() {
        if (settings.isMailKmz()) {
            writeKmzFile(photos);
        }

        if (settings.isMailPhotos()) {
            exportImages(photos);
        }

        if (settings.isMailKml()) {
            writeKmlFile(shareDir, projectName, photos);
        }

        if (settings.isMailCsv()) {
            writeCsvFile(photos);
        }

        boolean zipOversized = false;
        if (settings.isMailZip()) {
            writeZipArchive(photos);
            // For example, 5,242,880 bytes divided by 1024 twice gives 5.0, which counts as
            // oversized because the test is >= 5.
            float sizeMb = sizeInMb(zipFile);
            if (sizeMb >= 5) {
                zipOversized = true;
                zipSizeMb = sizeMb;
            }
        }

        // Reached even when no archive was requested; in that case the listener gets false.
        zipSizeListener.onZipSizeChecked(zipOversized);
    }

    /**
     * Each entry is named by its path relative to sourceDirectory, so /x/Share/a/b.jpg becomes
     * a/b.jpg. File.toURI ends directory URIs with a slash, so directories become zip directory
     * entries such as a/, written before their files. Any exception prints its trace and makes the
     * method return false.
     */
    private boolean zipDirectory(File sourceDirectory, File zipFileTarget) {
        // Passing true also gives each top-level subfolder its own directory entry.
        List<File> dirs = listFilesRecursive(sourceDirectory, true);
        ZipOutputStream zos;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFileTarget));
            for (int i = 0; i < dirs.size(); i++) {
                File file = dirs.get(i);
                ZipEntry zae = new ZipEntry(sourceDirectory.toURI().relativize(file.toURI()).getPath());
                zos.putNextEntry(zae);
                if (!file.isDirectory()) {
                    byte[] buff = new byte[2048];
                    int b = 0;
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                    // Only the b bytes actually read are written, so the last, partly filled chunk
                    // does not add stale bytes from the buffer.
                    while ((b = bis.read(buff, 0, 2048)) != -1) {
                        zos.write(buff, 0, b);
                    }
                    bis.close();
                }
                Log.d("qwe", file.getAbsolutePath());
            }
            zos.flush();
            zos.close();
            return true;
        } catch (Exception exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * For each photo, storage produces an export copy numbered from 1, EXIF is written into that
     * copy through a read-write descriptor, and the copy is then placed in shareDir. A photo that
     * throws is skipped while the loop continues, and tempDir is cleared at the start and again at
     * the end.
     */
    private void exportImages(List<Photo> allPhotos) {
        deleteRecursively(new File(tempDir));
        for (int i = 0; i < allPhotos.size(); i++) {
            Photo photo = allPhotos.get(i);
            try {
                // The URI is used two ways: its path as a plain file path for the copy below, and
                // the URI itself through the content resolver for the EXIF write.
                Uri uri = PhotoHelper.getInstance().getStorage().exportUri(photo, contextRef.get(), i + 1);
                File jpgFile = new File(uri.getPath());
                ParcelFileDescriptor exportPfd = contextRef.get().getContentResolver()
                        .openFileDescriptor(uri, "rw");
                try {
                    FileDescriptor fileDescriptor = exportPfd.getFileDescriptor();
                    // The EXIF is written before the copy, so the file placed in shareDir already
                    // carries the metadata.
                    ImageUtil.writeExifToDescriptor(fileDescriptor, photo, contextRef.get());
                } finally {
                    // Closing in finally releases the descriptor even when the EXIF write throws.
                    exportPfd.close();
                }
                File shareFolder = new File(shareDir);
                if (!shareFolder.exists()) {
                    shareFolder.mkdirs();
                }
                // copyFileToDirectory keeps the original file name inside shareDir.
                if (jpgFile.exists()) {
                    FileUtils.copyFileToDirectory(jpgFile, shareFolder);
                }
            } catch (Exception e) {
                // a photo that fails, its file gone say, is left out and the others still go
                e.printStackTrace();
            }
        }
        // The second wipe removes the temporary copies once they have been copied into shareDir.
        deleteRecursively(new File(tempDir));
    }

    /**
     * Writes shareDir/<projectName>.csv with one header row and one 15-column row per photo, in
     * the sorted order. Splitting the header on commas gives exactly 15 names, which line up with
     * indices 0 to 14 of each row. An IOException is printed and leaves the file incomplete.
     */
    private void writeCsvFile(List<Photo> photos) {
        String csvHeader = "Photo file Name" + "," + "Date" + "," + "Time" + "," + "Direction" + "," + "Latitude" + "," + "Longitude" + "," +
                "Position Accuracy" + "," + "Altitude" + "," + "Datum" + "," + "Capture Mode Details" + "," + "Project Name" + "," + "Photo Description" +
                "," + "Watermark" + "," + "Tilt" + "," + "Roll";
        String fileName = projectName + ".csv";

        File newFile = new File(PhotoExporter.shareDir, fileName);
        // Deletes an earlier CSV with the same project name, so repeated exports replace the file
        // instead of reusing it.
        if (newFile != null && newFile.exists()) {
            newFile.delete();
        }

        try {
            newFile.createNewFile();

            // CSVWriter quotes each field by default, so commas inside descriptions or addresses
            // stay within their column.
            CSVWriter writer = new CSVWriter(new FileWriter(newFile));

            List<String[]> data = new ArrayList<String[]>();
            data.add(csvHeader.split(","));

            for (int i = 0; i < photos.size(); i++) {
                String csv[] = new String[15];

                Photo photo = photos.get(i);
                // Uses the same name-building call and arguments as buildHtmlDescription, so the
                // CSV and the HTML text name each photo alike.
                String filename = PhotoUtils.buildFileNameWithPosition(contextRef.get(), photo, 0, i);
                csv[0] = filename;

                // Locale.ENGLISH fixes the month abbreviation and digits regardless of device
                // language; the pattern gives a two-digit day, a three-letter month and a
                // four-digit year.
                String date = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(photo.getDate());
                csv[1] = date;
                String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(photos.get(i).getDate());
                csv[2] = time;

                // The bearing is written only when the accelerometer flag is set; otherwise the
                // column holds "-".
                if (hasAccelerometer) {
                    csv[3] = String.valueOf(photos.get(i).getBearing());
                } else {
                    csv[3] = "-";
                }

                int cachedPosition = photos.get(i).getCoordinatesFormat();
                // The photo's stored format code picks how the raw latitude and longitude are
                // rendered into the two columns.
                Coordinate coordinate = BearingFormatter.formatCoordinate(cachedPosition, photos.get(i).getLatitude(), photos.get(i).getLongitude());
                csv[4] = coordinate.latitude;
                csv[5] = coordinate.longitude;

                // these formats keep the whole position in a single coordinates string
                if (cachedPosition == 11
                        || cachedPosition == 12
                        || cachedPosition == 13) {
                    csv[4] = photos.get(i).getCoordinates();
                    csv[5] = "";
                }

                // For example, an accuracy of 5.0 with unit string "m" gives "±5.0m".
                csv[6] = "\u00B1" + String.valueOf(photos.get(i).getAccuracy())
                        + photos.get(i).getUnitOfMesure();
                csv[7] = String.valueOf(photos.get(i).getAltitude());
                // The datum column is the same fixed value in every row.
                csv[8] = "WGS-84";
                csv[9] = describeCameraMode(photos.get(i));
                csv[10] = photos.get(i).getProjectName();
                csv[11] = photos.get(i).getDescription();
                csv[12] = photos.get(i).getSign();
                csv[13] = photos.get(i).getPitch() + "\u00B0";
                csv[14] = photos.get(i).getRoll() + "\u00B0";
                data.add(csv);
            }
            writer.writeAll(data);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. A name is taken from the photo only when exactly
     * one photo is exported; any other count, including several photos sharing one project, gives
     * the fixed prefix plus today's date.
     */
    private void resolveProjectName() {
        if (photos.size() == 1 && !TextUtils.isEmpty(photos.get(0).getProjectName())) {
            this.projectName = photos.get(0).getProjectName();
        } else {
            SimpleDateFormat nf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            this.projectName = "Fieldcam Export " + nf.format(System.currentTimeMillis());
        }
    }

    /**
     * Calls KmlWriter with false and an empty image folder; writeKmzFile passes true and its
     * images folder instead.
     */
    private void writeKmlFile(String kmlFolder, String kmlName, List<Photo> photos) {
        KmlWriter kmlWriter = new KmlWriter(contextRef.get(), settings.getPreferences());
        kmlWriter.writeKml(kmlFolder, kmlName, photos, false, "");
    }

    /**
     * Chooses the name by the same single-photo rule as resolveProjectName. It writes a KML named
     * "doc" into shareDir/<name> with images in its images subfolder, zips that folder into
     * shareDir/<name>.kmz with entries relative to the folder (for example images/...), and then
     * removes the folder.
     */
    private void writeKmzFile(List<Photo> photos) {
        String name;
        if (photos.size() == 1 && !TextUtils.isEmpty(photos.get(0).getProjectName())) {
            name = photos.get(0).getProjectName();
        } else {
            SimpleDateFormat nf = new SimpleDateFormat("dd MMM yyy", Locale.ENGLISH);
            name = "Fieldcam Export " + nf.format(System.currentTimeMillis());
        }

        String imgFolder = shareDir + File.separator + name + File.separator + "images";
        String kmlFolder = shareDir + File.separator + name;

        File file = new File(imgFolder);
        if (!file.exists()) {
            file.mkdirs();
        }

        KmlWriter kmlWriter = new KmlWriter(contextRef.get(), settings.getPreferences());
        kmlWriter.writeKml(kmlFolder, "doc", photos, true, imgFolder);

        try {
            File kmzFile = new File(shareDir, name + ".kmz");
            // createNewFile does nothing if the file already exists; the FileOutputStream in
            // zipDirectory truncates it anyway.
            kmzFile.createNewFile();

            File folder = new File(kmlFolder);
            zipDirectory(folder, kmzFile);
            // Removing the folder leaves only the .kmz in shareDir, so the later zip step and the
            // share list do not pick up the loose KML and images.
            deleteRecursively(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the per-photo HTML from buildHtmlDescription in a page that ends with two fixed badge
     * images, one of them inside a link. The page is written to HtmlDetails.txt and then renamed
     * to HtmlDetails.html in shareDir.
     */
    private void writeHtmlDetails() {
        String subject = new StringBuilder()
                .append("<html><head></head><body>")
                .append(buildHtmlDescription())
                .append("<img style=\"border: 0;\" alt=\"iTunes\" src=\"https://perfectradiousa.files.wordpress.com/2016/09/itunes-app-store-logo.png?w=600&h=208\" height=\"40\" width=\"130\"></a>")
                .append("<body><a href=\"https://play.google.com/store/apps/details?id=com.veltazo&feature=search_result#?t=W251bGwsMSwyLDEsImNvbS5zb2xvY2F0b3IiXQ\"><img style=\"border: 0;\" alt=\"Play Market\" src=\"https://storage.googleapis.com/support-kms-prod/D90D94331E54D2005CC8CEE352FF98ECF639\" height=\"40\" width=\"130\">")
                .append("</body></html>").toString();

        File file = new File(PhotoExporter.shareDir, "HtmlDetails.txt");
        FileWriter fileWriter;
        try {
            // The second argument opens the file in append mode, so the text is added after any
            // content already in HtmlDetails.txt.
            fileWriter = new FileWriter(file, true);
            BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
            bufferWriter.write(subject);
            bufferWriter.close();
            // The .html name is what collectShareUris matches when it picks the HTML attachment.
            file.renameTo(new File(PhotoExporter.shareDir, "HtmlDetails.html"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default source is shareDir; shareAsync calls the two-argument form with tempDir.
     */
    private void writeZipArchive(List<Photo> photos) {
        writeZipArchive(photos, shareDir);
    }

    /**
     * The archive name comes from ExportUtils and the archive is always placed in zipDir, whatever
     * folder is zipped. zipFile is reassigned before zipping, so later readers see this archive
     * even if zipping fails.
     */
    private void writeZipArchive(List<Photo> photos, String folder) {
        String fileName = ExportUtils.INSTANCE.createZipFilename(photos, settings.getPreferences(), contextRef.get());
        File photoDir = new File(zipDir);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        zipFile = new File(zipDir, fileName);
        try {
            zipFile.createNewFile();
            zipDirectory(new File(folder), zipFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty. If
     * listFiles returns null, the for-each throws; the catch absorbs it so the final delete is
     * still attempted. A missing path makes delete return false and nothing else happens.
     */
    private void deleteRecursively(File file) {
        try {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
    }

    /**
     * COMPASS gives "Bearing: " followed by the bearing, a degree sign and its compass point, but
     * only when the accelerometer flag is set. STREET gives the address when one is stored.
     * BUILDING gives the address only when the accelerometer flag is set. In these three modes the
     * fallback is "-"; any other mode gives an empty string.
     */
    private String describeCameraMode(Photo photo) {
        String cameraDescription;
        switch (photo.getCameraMode()) {
            case COMPASS:
                cameraDescription = "-";
                if (hasAccelerometer) {
                    cameraDescription = "Bearing: " + photo.getBearing() + "\u00b0 " +
                            BearingFormatter.toCompassPoint(photo.getBearing());
                }
                break;
            case STREET:
                cameraDescription = "-";
                if (!photo.isAddressEmpty()) {
                    cameraDescription = photo.getAddress();
                }
                break;
            case BUILDING:
                cameraDescription = "-";
                if (hasAccelerometer) {
                    cameraDescription = photo.getAddress();
                }
                break;
            default:
                cameraDescription = "";
        }

        return cameraDescription;
    }

    /**
     * Checks only the top level of the folder and matches names containing ".jpg" or ".JPG"
     * anywhere. It returns FileProvider URIs, or an empty list when the folder cannot be listed.
     */
    private List<Uri> getJpgUris(String photoPath) {
        List<Uri> jpgUris = new ArrayList<>();
        File[] files = new File(photoPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().contains(".jpg")
                        || file.getName().contains(".JPG")) {
                    jpgUris.add(getFileUri(contextRef.get(), file));
                }
            }
        }
        return jpgUris;
    }

    /**
     * Builds one paragraph per photo in sorted order, numbered from 1. Each paragraph holds the
     * name, date, position with accuracy, optional altitude, datum, optional bearing, tilt and
     * roll, and a map link. The btnShowGPSWithIcon preference, true when absent, chooses Unicode
     * symbols over the localized labels.
     */
    private StringBuilder buildHtmlDescription() {
        StringBuilder preparedMessage = new StringBuilder();

        boolean useIcons = settings.getPreferences()
                .getBoolean("btnShowGPSWithIcon", true);

        for (int i = 0; i < photos.size(); i++) {
            preparedMessage.append("<p>");

            preparedMessage.append("<b>Photo ")
                    .append(i + 1)
                    .append(": ")
                    .append(PhotoUtils.buildFileNameWithPosition(contextRef.get(), photos.get(i), 0, i))
                    .append("</b>");
            preparedMessage.append("<br/>");
            preparedMessage.append("Date & Time: ").append(DateFormatter.formatPhotoDate(photos.get(i), contextRef.get()));
            preparedMessage.append("<br/>");


            if (useIcons) {
                preparedMessage.append("\u25c9")
                        .append(" ");
            } else {
                preparedMessage.append(contextRef.get().getString(R.string.pos_string))
                        .append(" ");
            }

            // A stored coordinates string takes precedence. Otherwise the raw values are printed
            // unsigned, with the hemisphere taken from the converter, and the position is left out
            // when latitude is exactly 0.
            if (photos.get(i).getCoordinates() != null && !photos.get(i).getCoordinates().isEmpty()) {
                preparedMessage.append(photos.get(i).getCoordinates()).append(" ");
            } else {
                if (photos.get(i).getLatitude() != 0) {
                    preparedMessage.append(Math.abs(photos.get(i).getLatitude()))
                            .append(GPSCoordinateConverter.getDirectionLatitude(photos.get(i).getLatitude()))
                            .append(" ")
                            .append(Math.abs(photos.get(i).getLongitude()))
                            .append(GPSCoordinateConverter.getDirectionLongitude(photos.get(i).getLongitude()))
                            .append(" ");
                }
            }

            // The same unit string from the photo is used for both accuracy and altitude.
            preparedMessage.append("\u00b1").append(photos.get(i).getAccuracy())
                    .append(photos.get(i).getUnitOfMesure());
            preparedMessage.append("<br/>");

            // An altitude of exactly 0 is treated as not recorded, and its line is left out.
            if (photos.get(i).getAltitude() != 0) {
                if (useIcons) {
                    preparedMessage.append("\u25b2").append(" ");
                } else {
                    preparedMessage.append(contextRef.get().getString(R.string.alt_string)).append(" ");
                }
                preparedMessage.append(photos.get(i).getAltitude()).append(" ")
                        .append(photos.get(i).getUnitOfMesure());
                preparedMessage.append("<br/>");
            }

            preparedMessage.append("DATUM: WGS-84");
            preparedMessage.append("<br/>");

            // The bearing line needs both the accelerometer flag and a non-zero bearing; " (T)" is
            // added when the photo records true north.
            if (hasAccelerometer && photos.get(i).getBearing() != 0) {
                if (useIcons) {
                    preparedMessage.append("\u2742").append(" ");
                } else {
                    preparedMessage.append(contextRef.get().getString(R.string.brg_string)).append(" ");
                }
                preparedMessage.append(photos.get(i).getBearing())
                        .append("\u00b0")
                        .append(BearingFormatter.toCompassPoint(photos.get(i).getBearing()))
                        .append(photos.get(i).isTrueNorth() ? " (T)" : "");
                preparedMessage.append("<br/>");
            }

            String pitch = String.valueOf(photos.get(i).getPitch());
            String roll = String.valueOf(photos.get(i).getRoll());
            preparedMessage.append("Tilt: " + pitch + "\u00b0").append(", ");
            preparedMessage.append("Roll: " + roll + "\u00b0");
            preparedMessage.append("<br/>");

            preparedMessage.append("MAPS: ");
            // Latitude and longitude are joined by "+" in the query, so 51.5 and -0.1 give
            // q=51.5+-0.1, and the same URL is also shown as the link text.
            preparedMessage.append("<a href =\"http://maps.google.com/maps?&z=9&q=");
            preparedMessage.append(photos.get(i).getLatitude() + "+" + photos.get(i).getLongitude()).append("\">");
            preparedMessage.append("http://maps.google.com/maps?&z=9&q=" + photos.get(i).getLatitude() + "+" + photos.get(i).getLongitude()).append("</a>");

            preparedMessage.append("<br>");
            preparedMessage.append("<br>");
            preparedMessage.append("</p>");
        }

        return preparedMessage;
    }

    /**
     * Fills the intent's subject and, optionally, its body. Names already present are skipped with
     * a substring check on the joined text, so a name such as "Site" that appears inside an
     * earlier "Site A" is also dropped. putExtra replaces the subject a caller set before this
     * call.
     */
    private Intent fillShareIntent(List<Photo> photos, Intent shareIntent) {
        StringBuilder message = buildHtmlDescription();

        StringBuilder subject = new StringBuilder();

        for (int i = 0; i < photos.size(); i++) {
            // Project names have to be non-null here, since isEmpty is called on them directly.
            // Blank names, names of a single space and names containing "image" never reach the
            // subject.
            if (!photos.get(i).getProjectName().isEmpty()
                    && !photos.get(i).getProjectName().equals(" ")
                    && !photos.get(i).getProjectName().contains("image")) {
                if (!subject.toString().contains(photos.get(i).getProjectName())) {
                    subject.append(photos.get(i).getProjectName());
                    subject.append(", ");
                }
            }
        }

        if (!subject.toString().isEmpty()) {
            // Removes the trailing ", " left after the last name; for example, North, South and
            // North build "North, South, ", which becomes "North, South".
            subject.delete(subject.length() - 2, subject.length());
        }

        if (!subject.toString().isEmpty()) {
            // The plural string is chosen by photo count, not by how many distinct names made it
            // into the subject.
            if (photos.size() > 1) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, contextRef.get().getString(R.string.text_photo_taken_for_plural) + " " + subject.toString());
            } else {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, contextRef.get().getString(R.string.text_photo_taken_for) + " " + subject.toString());
            }
        } else {
            if (photos.size() > 1) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, contextRef.get().getString(R.string.text_photo_taken_with_veltazo_plural));
            } else {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, contextRef.get().getString(R.string.text_photo_taken_with_veltazo));
            }
        }

        message.append("<br>");
        message.append(contextRef.get().getString(R.string.find_out_more_at));
        message.append(" ");
        message.append("<a href =\"https://fieldcam.example/\">www.fieldcam.example</a>");
        message.append("<br>");

        // The body is attached only when the mail photo-details setting is on. EXTRA_TEXT gets
        // styled text parsed from the HTML, and EXTRA_HTML_TEXT gets the raw markup.
        if (settings.isMailPhotoDetails()) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message.toString()));
            shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, message.toString());
        }

        return shareIntent;
    }

    /**
     * Lists only the top level of sharePath. Names ending in "-map.jpg" or equal to "map.jpg"
     * count as map snapshots, and other names containing ".jpg" count as photos. Photos and maps
     * are ordered first, followed by at most one URI each for KML, KMZ, CSV and HTML. When several
     * files match one of those types, the last one listed wins.
     */
    private List<Uri> collectShareUris(String sharePath) {
        List<Uri> uris = new ArrayList<>();
        File[] listed = new File(sharePath).listFiles();
        List<File> files = listed != null ? Arrays.asList(listed) : null;

        List<File> mapFiles = new ArrayList<>();
        List<File> otherFiles = new ArrayList<>();
        List<File> jpgFiles = new ArrayList<>();

        if (files != null) {
            for (File file : files) {
                if (file.getName().contains("-map.jpg") || file.getName().equals("map.jpg")) {
                    mapFiles.add(file);
                } else {
                    otherFiles.add(file);
                }
            }

            Uri kmlUri = null;
            Uri kmzUri = null;
            Uri csvUri = null;
            Uri htmlUri = null;
            for (File file : otherFiles) {
                if (file.getName().contains(".jpg")) {
                    jpgFiles.add(file);
                }
                if (file.getName().contains(".kmz")) {
                    kmzUri = getFileUri(contextRef.get(), file);
                }
                if (file.getName().contains(".kml")) {
                    kmlUri = getFileUri(contextRef.get(), file);
                }
                if (file.getName().contains(".csv")) {
                    csvUri = getFileUri(contextRef.get(), file);
                }
                if (file.getName().contains(".html")) {
                    htmlUri = getFileUri(contextRef.get(), file);
                }
            }

            // Only maps gives every map; only photos gives every photo. Equal non-zero counts
            // interleave them, photo then map; for example, two of each gives p1, m1, p2, m2,
            // paired in listFiles order, which is not sorted. Unequal counts give every photo and
            // then the first map; for example, three photos and two maps give p1, p2, p3, m1.
            if (jpgFiles.size() == 0 && mapFiles.size() >= 1) {
                for (File file : mapFiles) {
                    uris.add(getFileUri(contextRef.get(), file));
                }
            } else if (mapFiles.size() == 0 && jpgFiles.size() >= 1) {
                for (File file : jpgFiles) {
                    uris.add(getFileUri(contextRef.get(), file));
                }
            } else {
                if (mapFiles.size() != jpgFiles.size()) {
                    for (File file : jpgFiles) {
                        uris.add(getFileUri(contextRef.get(), file));
                    }
                    uris.add(getFileUri(contextRef.get(), mapFiles.get(0)));
                }  else {
                    // When both lists are empty this loop runs zero times, so no image URIs are
                    // added.
                    for (int i = 0; i < mapFiles.size(); i++) {
                        uris.add(getFileUri(contextRef.get(), jpgFiles.get(i)));
                        uris.add(getFileUri(contextRef.get(), mapFiles.get(i)));
                    }
                }
            }

            if (kmlUri != null) {
                uris.add(kmlUri);
            }
            if (kmzUri != null) {
                uris.add(kmzUri);
            }
            if (csvUri != null) {
                uris.add(csvUri);
            }
            if (htmlUri != null) {
                uris.add(htmlUri);
            }
        }

        return uris;
    }

    /**
     * Returns binary megabytes; for example, 2,621,440 bytes gives 2.5. A missing file has length
     * 0.
     */
    private float sizeInMb(File file) {
        return file.length() / 1024f / 1024f;
    }

    /**
     * True when the export settings ask for a single map or several maps.
     */
    public boolean hasMapOutput() {
        return settings.isExportSingleMap() || settings.isExportMultiMap();
    }

    /**
     * Reads the mail-side map flags rather than the export ones.
     */
    public boolean hasDataOutput() {
        return settings.isMailSingleMap() || settings.isMailMultiMap();
    }


    /**
     * Sorts with the share sort settings, stores the progress listener, fixes the project name,
     * makes sure shareDir exists and selects the normal pipeline. It returns this so start() can
     * be chained.
     */
    public PhotoExporter prepareExport(List<Photo> pendingPhotos, ProgressListener progressListener) {
        this.photos = ExportUtils.INSTANCE.sortPhotos(
                settings.getShareSortType(),
                settings.isShareSortDescending(),
                pendingPhotos,
                contextRef.get()
        );
        this.progressListener = progressListener;
        resolveProjectName();

        File shareFolder = new File(shareDir);
        if (!shareFolder.exists()) {
            shareFolder.mkdirs();
        }

        zipMode = false;
        return this;
    }


    /**
     * Same as prepareExport, but it uses the mail sort settings, stores a zip size listener and
     * selects the mail pipeline.
     */
    public PhotoExporter prepareZipExport(List<Photo> photos, ZipSizeListener listener) {
        this.photos = ExportUtils.INSTANCE.sortPhotos(
                settings.getMailSortType(),
                settings.isMailSortDescending(),
                photos,
                contextRef.get()
        );
        this.zipSizeListener = listener;
        resolveProjectName();

        File shareFolder = new File(shareDir);
        if (!shareFolder.exists()) {
            shareFolder.mkdirs();
        }

        zipMode = true;
        return this;
    }


    /**
     * Runs on a new thread and writes the cropped bitmap as a JPEG at quality 80 to
     * shareDir/fileName, replacing any earlier file. Integer division sets the crop, so a height
     * of 1000 keeps 950 rows and a height of 19 keeps all 19. The listener is called in finally,
     * on that thread, after success or failure.
     */
    public void saveMapSnapshot(Bitmap bitmap, String fileName, SnapshotListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // cut off the bottom twentieth of the snapshot
                    Bitmap mapSnapshot = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.getWidth(),
                            bitmap.getHeight() - bitmap.getHeight() / 20
                    );

                    File shareFolder = new File(shareDir);
                    shareFolder.mkdirs();

                    File imageFile = new File(shareDir, fileName);

                    if (imageFile != null && imageFile.exists()) {
                        imageFile.delete();
                    }

                    // The earlier delete ensures the file is absent here, so a fresh empty file is
                    // always created before writing.
                    if (!imageFile.exists()) {
                        imageFile.createNewFile();
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                    mapSnapshot.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.d(logTag, "saveMapSnapshot: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    Log.d(logTag, "onMapShapshotSAVED");
                    listener.onSnapshotSaved();
                }
            }
        }.start();
    }


    /**
     * The mailto selector restricts the offered apps to those handling email, while the SEND or
     * SEND_MULTIPLE action carries the attachments. With the mail zip setting on, the single
     * attachment is the last zipFile; otherwise every listed file in shareDir is attached.
     */
    public Intent createEmailIntent(List<Photo> photos) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));

        Intent mailingIntent;
        if (settings.isMailZip()) {
            mailingIntent = new Intent(Intent.ACTION_SEND);
            // A single empty address leaves the recipient field for the user to fill in.
            mailingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            mailingIntent.putExtra(Intent.EXTRA_SUBJECT, contextRef.get().getString(R.string.text_photo_taken_with_veltazo));
            mailingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mailingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mailingIntent.setSelector(emailIntent);

            // fillShareIntent may replace the subject just set with one built from project names.
            mailingIntent = fillShareIntent(photos, mailingIntent);
            mailingIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(contextRef.get(), zipFile));
        } else {
            mailingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            mailingIntent.putExtra(Intent.EXTRA_SUBJECT, contextRef.get().getString(R.string.text_photo_taken_with_veltazo));
            mailingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mailingIntent.setSelector(emailIntent);

            mailingIntent = fillShareIntent(photos, mailingIntent);
            // The cast holds because collectShareUris always builds an ArrayList.
            mailingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    (ArrayList<? extends Parcelable>) collectShareUris(shareDir));
        }

        return mailingIntent;
    }

    public Intent createShareIntent() {
        Intent share;
        if (settings.isExportZip()) {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_SUBJECT, contextRef.get().getString(R.string.text_photo_taken_with_veltazo));
            share.putExtra(Intent.EXTRA_STREAM, getFileUri(contextRef.get(), zipFile));
        } else {
            share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_SUBJECT, contextRef.get().getString(R.string.text_photo_taken_with_veltazo));
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    (ArrayList<? extends Parcelable>) collectShareUris(shareDir));
        }

        return share;
    }


    /**
     * Runs on a new thread, and the listener gets the intent on that thread. A single photo is
     * shared straight from storage without temp copies. For several photos the temp index here is
     * 0-based. The compressed branch archives tempDir, where those copies are saved.
     */
    public void shareAsync(List<Photo> photos, Context context, IntentListener listener) {
        new Thread() {
            @Override
            public void run() {
                // Clears leftover copies so the archive or URI list below holds only this batch.
                deleteRecursively(new File(tempDir));

                boolean compressed = settings.isExportZip();
                Intent share;
                if (photos.size() == 1) {
                    share = new Intent(Intent.ACTION_SEND);
                    // The single-photo branch uses the path of the storage-prepared URI as a file
                    // and exposes it through FileProvider.
                    share.putExtra(Intent.EXTRA_STREAM, getFileUri(context, new File(
                            PhotoHelper.getInstance().getStorage().prepareUri(photos.get(0), context, null).getPath())));
                    share.setType("image/*");
                } else {
                    for (int i = 0; i < photos.size(); i++) {
                        Photo photo = photos.get(i);
                        PhotoHelper.getInstance().getStorage().exportUri(photo, context, i);
                    }
                    if (compressed) {
                        share = new Intent(Intent.ACTION_SEND);
                        share.setType("zip/*");
                        // The archive is created in zipDir and replaces zipFile for later readers.
                        writeZipArchive(photos, tempDir);
                        share.putExtra(Intent.EXTRA_STREAM, getFileUri(context, zipFile));
                    } else {
                        share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        share.setType("image/*");
                        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                (ArrayList<? extends Parcelable>) getJpgUris(tempDir));
                    }
                }

                listener.onIntentReady(share);
            }
        }.start();
    }


    public Intent createSinglePhotoShareIntent(Photo photo, Context context) {
        // Runs on the caller's thread. The bitmap built from storage is saved as an export file,
        // exposed through FileProvider and given EXIF through a read-write descriptor opened by
        // the content resolver. An IOException is printed, and the intent is returned anyway.
        deleteRecursively(new File(tempDir));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        File exportFile = PhotoUtils.saveBitmapToExport(context,
                PhotoHelper.getInstance().getStorage().buildBitmap(photo, context), photo, null);
        Uri uri = getFileUri(context, exportFile);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
            if (pfd != null) {
                try {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    ImageUtil.writeExifToDescriptor(fd, photo, contextRef.get());
                } finally {
                    pfd.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return intent;
    }


    /**
     * Removes shareDir and zipDir with everything in them; tempDir is left as it is.
     */
    public void clearExportFolders() {
        File shareFolder = new File(shareDir);
        if (shareFolder.exists()) {
            deleteRecursively(shareFolder);
        }

        File zipImageFolder = new File(zipDir);
        if (zipImageFolder.exists()) {
            deleteRecursively(zipImageFolder);
        }
    }


    /**
     * Runs on a new thread. Each top-level .jpg in shareDir, map snapshots included, is decoded
     * and saved back over itself at JPEG quality level, which Bitmap.compress takes in the range 0
     * to 100. shareDir is then zipped again into zipFile, which must already have been set.
     * onComplete fires only if no IOException occurs.
     */
    public void recompressPhotos(int level, CompletionListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inDither = true;
                    options.inMutable = true;

                    File dir = new File(PhotoExporter.shareDir);
                    File[] files = dir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (file.getName().endsWith(".jpg")) {
                                File mDestination = new File(PhotoExporter.shareDir, file.getName());
                                // The whole image is decoded before the output stream below
                                // truncates that same file.
                                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                                FileOutputStream fOut = new FileOutputStream(mDestination, false);
                                bm.compress(Bitmap.CompressFormat.JPEG, level, fOut);
                                fOut.flush();
                                fOut.close();
                            }
                        }
                    }

                    zipDirectory(new File(PhotoExporter.shareDir), zipFile);
                    listener.onComplete();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    @Override
    public void run() {
        // The flag comes from whichever prepare method was called last.
        if (zipMode) {
            runZipExportSteps();
        } else {
            runExportSteps();
        }
    }

    // MARK: getters

    public ExportSettings getSettings() {
        return settings;
    }

    public float getZipSizeMb() {
        // Meaningful only after onZipSizeChecked(true); otherwise it holds an older value or 0.
        return zipSizeMb;
    }


    // MARK: callbacks

    public interface CompletionListener {
        /**
         * Called on the recompressPhotos worker thread after the archive is rebuilt.
         */
        void onComplete();
    }

    public interface SnapshotListener {
        /**
         * Called on the snapshot thread, whether or not the save succeeded.
         */
        void onSnapshotSaved();
    }

    public interface IntentListener {
        /**
         * Called on the shareAsync worker thread once the intent is built.
         */
        void onIntentReady(Intent intent);
    }

    public interface ProgressListener {
        /**
         * Called on the export thread with a headline before each normal-mode step, and with
         * onFinished once at the end.
         */
        void onStage(String headline);
        void onFinished();
    }

    public interface ZipSizeListener {
        /**
         * True when the archive reached 5 MB; false when it is smaller or when no archive was
         * requested.
         */
        void onZipSizeChecked(boolean zipOversized);
    }
}
