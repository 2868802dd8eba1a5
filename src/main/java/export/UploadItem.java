package export;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.veltazo.cloud.CloudPreferences;
import com.veltazo.cloud.CloudStorage;
import com.veltazo.model.Photo;
import com.veltazo.util.FilenameSanitizer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.upload.UploadError;
import app.upload.UploadStatus;

/**
 * One version of a photo, the original or the stamped copy, on its way to one cloud. UploadManager
 * fills it in; DropboxManager, DriveSync and CloudUploader upload it and set its status and error.
 * The clouds name some values their own way: the local file is the Dropbox/Drive "local path",
 * the target path is the Dropbox "remote path" and the Drive "folder id", the subfolder is the
 * Drive "folder name", and the file name is the OneDrive "photo name".
 */
public class UploadItem {

    private boolean stamped;
    private Photo photo;
    private String path;
    private UploadStatus status = UploadStatus.NONE;
    private UploadError error;
    private CloudStorage cloud = CloudStorage.NONE;
    private String fileName;
    private Bitmap bitmap;
    private File file;
    private boolean cloudReady;
    private String subfolderName = "";

    public boolean isStamped() {
        return stamped;
    }

    public void setStamped(boolean stamped) {
        this.stamped = stamped;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRemotePath() {
        return path;
    }

    public String getFolderId() {
        return path;
    }

    public void setFolderId(String folderId) {
        this.path = folderId;
    }

    public UploadStatus getStatus() {
        return status;
    }

    public void setStatus(UploadStatus status) {
        this.status = status;
    }

    public UploadError getError() {
        return error;
    }

    /**
     * An error also finishes the item: the status becomes ERROR, which is what the upload chain
     * waits for.
     */
    public void setError(UploadError error) {
        this.error = error;
        if (error != null) {
            this.status = UploadStatus.ERROR;
        }
    }

    public CloudStorage getCloud() {
        return cloud;
    }

    public void setCloud(CloudStorage cloud) {
        this.cloud = cloud;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPhotoName() {
        return fileName;
    }

    public void setPhotoName(String photoName) {
        this.fileName = photoName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getLocalPath() {
        return file;
    }

    public boolean isCloudReady() {
        return cloudReady;
    }

    public void setCloudReady(boolean cloudReady) {
        this.cloudReady = cloudReady;
    }

    public String getSubfolderName() {
        return subfolderName;
    }

    public void setSubfolderName(String subfolderName) {
        this.subfolderName = subfolderName;
    }

    public String getFolderName() {
        return subfolderName;
    }

    /**
     * The subfolder chosen in the settings for this version (original or stamped), named after
     * the photo: its project name or its date (yyyy-MM-dd). An empty string when no subfolder is
     * chosen. Characters that folder names may not hold are dropped.
     */
    public String getSubfolderName(SharedPreferences prefs, Photo photo) {
        CloudPreferences cloudPreferences = CloudPreferences.getInstance();
        CloudPreferences.Subfolder subfolder = stamped
                ? cloudPreferences.getStampedSubfolder(prefs)
                : cloudPreferences.getOriginalSubfolder(prefs);
        String name;
        switch (subfolder) {
            case PROJECT_NAME:
                name = photo.getProjectName();
                break;
            case DATE:
                name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(photo.getDate()));
                break;
            default:
                return "";
        }
        return FilenameSanitizer.INSTANCE.replaceSpecialSymbols(name, "").trim();
    }
}
