/*
 * Uploads each photo as two items, the original and a stamped copy, to Dropbox, Google Drive or
 * OneDrive. startUploading sets the shared paths and starts the uploading service with photo ids.
 * upload builds both items and fails them up front when there is no network or no cloud choice. It
 * then sends the original before the stamped copy by chaining listeners. Each item's work runs on
 * a single worker thread: set up the cloud, decode and stamp the image, name it, write a JPEG to
 * the cache folder, add EXIF, then pass it to the cloud client. The singleton and the static
 * uploadDir and originDir are shared state that initPaths fills.
 */
package app.upload;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import app.dropbox.DropboxManager;
import kotlin.Unit;
import app.onedrive.CloudUploader;
import app.photo.PhotoUtils;

import com.google.api.services.drive.Drive;
import com.veltazo.cloud.CloudPreferences;
import com.veltazo.cloud.CloudStorage;
import com.veltazo.cloud.service.UploadingService;
import com.veltazo.model.Photo;
import com.veltazo.util.OneDriveAccountType;
import com.veltazo.util.NetworkUtils;
import com.veltazo.util.ImageUtil;
import com.veltazo.cloud.CloudEndpoints;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import drivesync.DriveSync;

import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.google.api.client.json.gson.GsonFactory;
import export.UploadItem;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadManager {
    public static String originDir;
    public static String uploadDir;
    private UploadCallback callback;
    private Intent uploadIntent = null;
    private static UploadManager instance;
    /**
     * One core thread, one maximum thread and an unbounded queue, so every scheduled performUpload
     * runs one at a time in the order it was submitted.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            new BackupThreadFactory());

    /**
     * Gives every worker thread the name BackupManager and maximum priority.
     */
    private class BackupThreadFactory implements ThreadFactory {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("BackupManager");
            t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    }

    /**
     * Told when Google Drive credentials are missing or unusable. Only initGoogleDrive calls it,
     * and only when startUploading has set a callback.
     */
    public interface UploadCallback {
        void onCloudAuthError();
    }

    /**
     * Both items start as PREPARING. Each check below only sets fields, so one item can fail while
     * the other still uploads.
     */
    private void uploadPhoto(Photo photo, Context context, UploadingService.UploadCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);

        UploadItem originUploadItem = new UploadItem();
        originUploadItem.setStamped(false);
        originUploadItem.setPhoto(photo);
        originUploadItem.setPath(photo.getOriginUrl());
        originUploadItem.setStatus(UploadStatus.PREPARING);

        UploadItem stampedUploadItem = new UploadItem();
        stampedUploadItem.setStamped(true);
        stampedUploadItem.setPhoto(photo);
        stampedUploadItem.setStatus(UploadStatus.PREPARING);

        // With no connection, or with a non-Wi-Fi connection while the Wi-Fi-only setting is on,
        // both items fail. The cloud checks below still run and can replace this error with a
        // missing-cloud error.
        boolean uploadWifiOnly = prefs.getBoolean("uploading_wifi_only_key", false);
        if (!NetworkUtils.isConnectedToNetwork(context) || (uploadWifiOnly && !NetworkUtils.isWifiConnected(context))) {
            originUploadItem.setStatus(UploadStatus.ERROR);
            originUploadItem.setError(UploadError.NO_INTERNET_CONNECTION);
            stampedUploadItem.setStatus(UploadStatus.ERROR);
            stampedUploadItem.setError(UploadError.NO_INTERNET_CONNECTION);
        }

        // A cloud already recorded on the photo wins. Otherwise the preferred cloud for originals
        // is used, and NONE there fails the item.
        if (CloudStorage.fromValue(photo.getOriginalPhotoCloud()) == CloudStorage.NONE) {
            CloudStorage originCloud = CloudPreferences.getInstance().getOriginalCloud(prefs);
            if (originCloud != CloudStorage.NONE) {
                originUploadItem.setCloud(originCloud);
            } else {
                originUploadItem.setError(UploadError.NO_CLOUD_CHOSEN_ORIGINAL);
                originUploadItem.setStatus(UploadStatus.ERROR);
                originUploadItem.setCloud(CloudStorage.NONE);
            }
        } else {
            originUploadItem.setCloud(CloudStorage.fromValue(photo.getOriginalPhotoCloud()));
        }

        // The same choice for the stamped copy, using the stamped cloud setting and
        // NO_CLOUD_CHOSEN_STAMPED.
        if (CloudStorage.fromValue(photo.getStampedPhotoCloud()) == CloudStorage.NONE) {
            CloudStorage stampedCloud = CloudPreferences.getInstance().getStampedCloud(prefs);
            if (stampedCloud != CloudStorage.NONE) {
                stampedUploadItem.setCloud(stampedCloud);
            } else {
                stampedUploadItem.setError(UploadError.NO_CLOUD_CHOSEN_STAMPED);
                stampedUploadItem.setStatus(UploadStatus.ERROR);
                stampedUploadItem.setCloud(CloudStorage.NONE);
            }
        } else {
            stampedUploadItem.setCloud(CloudStorage.fromValue(photo.getStampedPhotoCloud()));
        }

        // Reports the pair once the stamped item is UPLOADED or ERROR, with the original first and
        // the stamped item second.
        Listener notifyFinishedListener = () -> notifyIfFinished(stampedUploadItem, callback, originUploadItem);

        // Runs after the original's upload ends and moves the chain on to the stamped item.
        Listener originUploadFinishedListener = () -> onOriginalUploaded(originUploadItem, photo, callback, stampedUploadItem, context, notifyFinishedListener);

        if (originUploadItem.getError() != null && stampedUploadItem.getError() != null) {
            // both items already have an error, nothing to upload
            notifyFinishedListener.onFinished();
            return;
        } else {
            // When the original is already uploaded, only the stamped item is sent. When the photo
            // says both are uploaded, nothing is scheduled and no result is reported.
            if (!photo.isOriginalPhotoUploaded()) {
                continueUpload(context, originUploadItem, originUploadFinishedListener);
            } else if (!photo.isStampedPhotoUploaded()) {
                continueUpload(context, stampedUploadItem, notifyFinishedListener);
            }
        }
    }

    /**
     * Writes the item's bitmap as a quality-100 JPEG into uploadDir under the item's file name,
     * replacing any existing file. uploadDir must already be set by initPaths. Any IOException
     * leaves the file null, and performUpload turns that into FILE_COPYING_ERROR.
     */
    private void saveBitmap(UploadItem uploadItem) {
        File uploadDirFile = new File(uploadDir);
        File uploadFile = new File(uploadDir, uploadItem.getFileName());

        try {
            if (!uploadDirFile.exists()) {
                uploadDirFile.mkdirs();
            }

            if (uploadFile.exists()) {
                uploadFile.delete();
            }

            uploadFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(uploadFile);
            uploadItem.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The file is recorded only after the stream has been flushed and closed.
            uploadItem.setFile(uploadFile);
        } catch (IOException e) {
            e.printStackTrace();
            uploadItem.setFile(null);
        }
    }

    /**
     * Decodes the photo's URL for stamped items, or its origin URL for originals, into a mutable
     * ARGB_8888 bitmap. Each URL is parsed as a URI and only its path part is read. A failed
     * decode leaves the bitmap null. For stamped items the project text is drawn first, then the
     * date and watermark, and each call returns the bitmap the next step uses.
     */
    private void decodeBitmap(Context context, UploadItem uploadItem) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        options.inMutable = true;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(URI.create(uploadItem.isStamped() ? uploadItem.getPhoto().getUrl() : uploadItem.getPhoto().getOriginUrl()).getPath(), options);
        } catch (Exception e) {
            e.printStackTrace();
            uploadItem.setBitmap(null);
        }

        if (bitmap != null && uploadItem.isStamped()) {
            Photo photo = uploadItem.getPhoto();
            bitmap = photo.overlayProjectNameAndDescription(bitmap, context);
            bitmap = photo.overlayDateAndWatermark(bitmap, context);
        }

        uploadItem.setBitmap(bitmap);
    }

    /**
     * Takes the photo's shared name and replaces every .jpg in it with a suffix, so the two copies
     * of a photo get different names. For example, photo_12.jpg becomes photo_12-stamped.jpg or
     * photo_12-original.jpg, and the result is trimmed.
     */
    private void buildFileName(Context context, UploadItem uploadItem) {
        String fileName = PhotoUtils.buildFileName(context, uploadItem.getPhoto(), 0);
        String suffix = uploadItem.isStamped() ? "-stamped.jpg" : "-original.jpg";
        fileName = fileName.replace(".jpg", suffix);
        fileName = fileName.trim();
        uploadItem.setFileName(fileName);
    }

    private void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Creates the single shared instance lazily. The method is synchronized so two threads cannot
     * each create a manager.
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Returns the last segment of the configured stamped or original path, split on slashes. For
     * /Photos/Stamped/ this gives Stamped, because split drops trailing empty strings, and an
     * empty path gives an empty name.
     */
    private String getFolderName(SharedPreferences prefs, boolean isStampedNode) {
        CloudPreferences cloudPreferences = CloudPreferences.getInstance();
        List<String> list = new LinkedList<>(Arrays.asList(isStampedNode ? cloudPreferences.getStampedPath(prefs).split("/") : cloudPreferences.getOriginalPath(prefs).split("/")));
        return list.get(list.size() - 1);
    }

    /**
     * Matches only the photo-uploading broadcast action.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veltazo.PHOTO_UPLOADING_RECEIVER");
        return filter;
    }

    /**
     * With no Dropbox session, restores one from the stored credential JSON. A missing token marks
     * the cloud not ready. A token that fails to parse is only logged, and this method leaves
     * readiness unset.
     */
    private void initDropbox(UploadItem uploadItem, SharedPreferences prefs) {
        if (!DropboxManager.getInstance().isLoggedIn()) {
            String tmpDropboxToken = prefs.getString("dropbox_auth_token", null);
            if (tmpDropboxToken == null) {
                uploadItem.setCloudReady(false);
            } else {
                try {
                    DbxCredential credential = DbxCredential.Reader.readFully(tmpDropboxToken);
                    DropboxManager.getInstance().initSession(credential, prefs);
                    setCloudPath(prefs, uploadItem);
                } catch (JsonReadException e) {
                    e.printStackTrace();
                }
            }
        } else {
            setCloudPath(prefs, uploadItem);
        }
    }

    /**
     * Marks the item ready and points it at the configured stamped or original path. A non-empty
     * subfolder name is first created in Dropbox and then appended with File.separator, so /Photos
     * plus ProjectX gives /Photos/ProjectX.
     */
    private void setCloudPath(SharedPreferences prefs, UploadItem uploadItem) {
        uploadItem.setCloudReady(true);
        String path;
        if (uploadItem.isStamped()) {
            path = CloudPreferences.getInstance().getStampedPath(prefs);
        } else {
            path = CloudPreferences.getInstance().getOriginalPath(prefs);
        }

        String folderName = uploadItem.getSubfolderName(prefs, uploadItem.getPhoto());
        if (!TextUtils.isEmpty(folderName)) {
            DropboxManager.getInstance().createFolder(path, folderName);
            uploadItem.setPath(path + File.separator + folderName);
        } else {
            uploadItem.setPath(path);
        }
    }

    /**
     * Builds the shared Drive client on DriveSync for the stored account email. An empty email
     * returns at once, before the path is set, and marks the item not ready only when an auth
     * callback exists. Fetching a token first brings out auth failures. A recoverable one opens
     * the consent screen, and the others mark the item not ready.
     */
    private void initGoogleDrive(Context context, UploadItem uploadItem, SharedPreferences sharedPref) {
        GoogleAccountCredential googleCredential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive"));
        String googleAccountEmail = sharedPref.getString("google_auth_email", "");

        if (googleAccountEmail.equals("")) {
            if (this.callback != null) {
                uploadItem.setCloudReady(false);
                this.callback.onCloudAuthError();
            }

            return;
        }

        googleCredential.setSelectedAccountName(googleAccountEmail);

        try {
            googleCredential.getToken();

            Drive.Builder builder = new Drive.Builder(new NetHttpTransport(),
                    GsonFactory.getDefaultInstance(), googleCredential);
            builder.setRootUrl(CloudEndpoints.driveRootUrl(sharedPref));

            builder.setApplicationName("PhotoStamp");
            DriveSync.getInstance().drive = builder.build();
        } catch (IOException | IllegalArgumentException e2) {
            uploadItem.setCloudReady(false);
            e2.printStackTrace();
            if (this.callback != null) {
                this.callback.onCloudAuthError();
            }

        } catch (UserRecoverableAuthException e) {
            uploadItem.setCloudReady(false);
            Intent intent = e.getIntent();
            // Starting an activity from a Context that may not be an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (GoogleAuthException e3) {
            uploadItem.setCloudReady(false);
            e3.printStackTrace();
        }

        // Readiness is set last from whether DriveSync holds any client. A client built by an
        // earlier call therefore counts even when this call failed above.
        uploadItem.setCloudReady(DriveSync.getInstance().drive != null);
        // For Drive the path is only the last folder name of the configured path. The subfolder is
        // stored separately instead of being appended.
        uploadItem.setPath(getFolderName(sharedPref, uploadItem.isStamped()));
        uploadItem.setSubfolderName(uploadItem.getSubfolderName(sharedPref, uploadItem.getPhoto()));
    }

    /**
     * An item that already has an error skips the executor and finishes at once on the calling
     * thread, so the listener chain still moves on.
     */
    private void continueUpload(Context context, UploadItem uploadItem, Listener uploadFinishedListener) {
        if (uploadItem.getError() != null) {
            uploadFinishedListener.onFinished();
        } else {
            scheduleUpload(context, uploadItem, uploadFinishedListener);
        }
    }

    /**
     * Creates the service intent once. It also sets the static directories that saveBitmap and the
     * delete helpers read: uploadDir in the external cache and originDir under the external
     * Pictures folder.
     */
    private void initPaths(Context context) {
        if (this.uploadIntent == null) {
            this.uploadIntent = new Intent(context, UploadingService.class);
        }

        uploadDir = (context.getExternalCacheDir() + File.separator + "uploading");
        originDir = (context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "Veltazo" + File.separator + "Origin");
    }

    /**
     * Initial upload method
     */
    public void upload(Photo photo, Context context, UploadingService.UploadCallback callback) {
        // Any exception in the synchronous preparation is logged and reported as finished to the
        // service callback. Exceptions inside executor tasks are not caught here.
        try {
            uploadPhoto(photo, context, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUploadFinished();
        }
    }

    /**
     * Deletes the item's cached JPEG only when the upload folder exists and a file was recorded.
     * Items with a null file are left alone.
     */
    public void deleteTempFile(UploadItem item) {
        if (new File(uploadDir).exists()) {
            File itemFile = item.getFile();
            if (itemFile != null) {
                File uploadingFile = new File(itemFile.getAbsolutePath());
                if (uploadingFile.exists()) {
                    uploadingFile.delete();
                }
            }
        }
    }

    /**
     * Deletes the photo's origin file only when originDir exists, and logs any failure. Here the
     * origin URL is used directly as a file path, while decodeBitmap reads it as a URI path.
     */
    public void deleteOriginFile(UploadItem item) {
        if (new File(originDir).exists()) {
            try {
                File originFile = new File(item.getPhoto().getOriginUrl());
                if (originFile.exists()) {
                    originFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the paths and the auth callback, then starts the uploading service with the photos' ids
     * as an Integer list extra. An empty list still starts the service.
     */
    public void startUploading(Context context, List<Photo> list, UploadCallback uploadCallback2) {
        initPaths(context);
        callback = uploadCallback2;
        ArrayList<Integer> actualIds = new ArrayList<>();

        for (Photo p : list) {
            actualIds.add(p.getId());
        }

        uploadIntent.putExtra("photos_for_uploading_extras_key", actualIds);
        context.startService(uploadIntent);
    }

    /**
     * Reports only when the given item is UPLOADED or ERROR, and puts the auxiliary item first in
     * the pair. While the item is PREPARING or UPLOADING, nothing is sent.
     */
    private static void notifyIfFinished(UploadItem uploadItem, UploadingService.UploadCallback callback, UploadItem auxiliaryUploadItem) {
        if (uploadItem.getStatus() == UploadStatus.UPLOADED || uploadItem.getStatus() == UploadStatus.ERROR) {
            callback.onUploadResult(new Pair<>(auxiliaryUploadItem, uploadItem));
        }
    }

    /**
     * Acts only once the original is UPLOADED or ERROR. If the photo already has its stamped copy
     * uploaded, the pair is reported here. Otherwise the stamped item is sent next, and its own
     * listener reports the pair.
     */
    private void onOriginalUploaded(UploadItem originUploadItem, Photo photo, UploadingService.UploadCallback callback,
                                    UploadItem stampedUploadItem, Context context, Listener notifyFinishedListener) {
        if (originUploadItem.getStatus() == UploadStatus.UPLOADED || originUploadItem.getStatus() == UploadStatus.ERROR) {
            if (photo.isStampedPhotoUploaded()) {
                callback.onUploadResult(new Pair<>(originUploadItem, stampedUploadItem));
            } else {
                continueUpload(context, stampedUploadItem, notifyFinishedListener);
            }
        }
    }

    /**
     * A client that can't be created fails the item, so the chain moves on.
     */
    private static Unit onOneDriveError(UploadItem uploadItem, Listener callback) {
        uploadItem.setError(UploadError.CLOUD_INIT_ERROR);
        callback.onFinished();
        return Unit.INSTANCE;
    }

    /**
     * Passes the item and its listener to the OneDrive uploader, and returns Unit to fit the
     * Kotlin function type.
     */
    private static Unit onOneDriveSuccess(UploadItem uploadItem, Listener callback, CloudUploader cloudUploader) {
        cloudUploader.uploadExport(uploadItem, callback);
        return Unit.INSTANCE;
    }

    /**
     * Run upload file asynchronously
     */
    private void performUpload(UploadItem uploadItem, SharedPreferences sharedPref, Context context, Listener callback) {
        switch (uploadItem.getCloud()) {
            case DROPBOX:
                initDropbox(uploadItem, sharedPref);
                break;
            case GOOGLE_DRIVE:
                initGoogleDrive(context, uploadItem, sharedPref);
                break;
            default:
                break;
        }

        decodeBitmap(context, uploadItem);

        if (uploadItem.getBitmap() != null) {
            buildFileName(context, uploadItem);
        } else {
            uploadItem.setError(UploadError.BITMAP_CREATING_ERROR);
            callback.onFinished();
            return;
        }

        // An empty file name fails with NAME_CREATING_ERROR before anything is written.
        if (!TextUtils.isEmpty(uploadItem.getFileName())) {
            saveBitmap(uploadItem);
        } else {
            uploadItem.setError(UploadError.NAME_CREATING_ERROR);
            callback.onFinished();
            return;
        }


        // EXIF is added to the saved file because Bitmap.compress writes no metadata from the
        // source image.
        if (uploadItem.getFile() != null) {
            ImageUtil.writeExifToFile(uploadItem.getFile(), uploadItem.getPhoto(), context);
        }


        if (uploadItem.getFile() != null) {
            // Cloud values not listed here go to default, which sets no error and does not call
            // the listener.
            switch (uploadItem.getCloud()) {
                case DROPBOX:
                    // Readiness comes from initDropbox. A missing token makes this branch fail
                    // with CLOUD_INIT_ERROR.
                    if (!uploadItem.isCloudReady()) {
                        uploadItem.setError(UploadError.CLOUD_INIT_ERROR);
                        callback.onFinished();
                        break;
                    }
                    DropboxManager.getInstance().uploadFile(uploadItem, callback);
                    break;
                case GOOGLE_DRIVE:
                    if (uploadItem.isCloudReady()) {
                        DriveSync.getInstance().prepareUpload(uploadItem, callback);
                    } else {
                        uploadItem.setError(UploadError.CLOUD_INIT_ERROR);
                        callback.onFinished();
                    }
                    break;
                case ONE_DRIVE:
                    // The account counts as personal only when fromValue gives Boolean.TRUE. A
                    // missing setting or any other result selects the non-personal client.
                    boolean isPersonal = Boolean.TRUE.equals(OneDriveAccountType.fromValue(sharedPref.getString("onedrive_is_personal", null)));
                    CloudUploader.Companion.getOrCreate(isPersonal, context,
                            (cloudUploader -> onOneDriveSuccess(uploadItem, callback, cloudUploader)),
                            (e -> onOneDriveError(uploadItem, callback)));
                    break;
                default:
                    break;
            }
        } else {
            uploadItem.setError(UploadError.FILE_COPYING_ERROR);
            callback.onFinished();
        }
    }

    /**
     * Reads the preferences on the caller's thread, then queues performUpload on the single
     * worker.
     */
    private void scheduleUpload(Context context, UploadItem uploadItem, Listener callback) {
        SharedPreferences sharedPref = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        execute(() -> performUpload(uploadItem, sharedPref, context, callback));
    }

}
