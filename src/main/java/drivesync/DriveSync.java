/*
 * Browses and uploads to Google Drive through a shared Drive client, which must be assigned to
 * drive before any network call. Synchronized methods keep a stack of folder ids and a stack of
 * display names. Listing, folder creation and uploads run one at a time on a single-thread pool,
 * and list or id results are posted back to the main looper. An upload goes from prepareUpload to
 * pushPath and then onFolderListed. From there it either goes straight to startUpload or through
 * createFolder and onFolderCreated first, and it ends in uploadFile, which marks the item uploaded
 * or failed and calls the listener's onFinished.
 */
package drivesync;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import com.veltazo.cloud.CloudStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.cloud.CloudFile;

import export.UploadItem;

import app.upload.Listener;
import app.upload.UploadError;
import app.upload.UploadStatus;

public class DriveSync{
    private static final String TAG = "j";
    private static DriveSync instance;
    /**
     * Used only by openPath, so its listing runs alongside work queued on threadPool.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    public interface IdCallback{
        void onId(String id);
    }
    public interface ListCallback{
        void onList(FileList list);
    }
    public interface ErrorCallback{void onError();}
    /**
     * Current folder is last. The list starts empty, so currentFolderId and pushPath with an empty
     * id throw until openPath or a non-empty push has filled it.
     */
    private List<String> pathIds = new LinkedList<>();
    public Drive drive;
    /**
     * Children of the folder last listed for an upload; set by onFolderListed before isNameUnique
     * reads it.
     */
    private List<File> files;
    private final List<String> pathNames = new LinkedList<>();
    /**
     * One thread with an unbounded queue, so background tasks run strictly one at a time in
     * submission order; an upload queued after a listing waits for it.
     */
    private final ExecutorService threadPool = new ThreadPoolExecutor(1, 1,0L,TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),new PriorityThreadFactory());
    public static DriveSync getInstance(){
        if (instance==null){
            instance = new DriveSync();
        }
        return instance;
    }
    private class PriorityThreadFactory implements ThreadFactory{

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName(TAG);
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    }
    /**
     * Also used for uploads and folder creation, so every pooled task shares that single worker.
     */
    private void runInBackground(Runnable runnable){
        threadPool.execute(runnable);
    }

    public synchronized String currentFolderId(){
        return pathIds.get(pathIds.size()-1);
    }
    /**
     * Success and failure both end in onFinished, so the listener tells them apart by the item's
     * error or status.
     */
    private void failWith(String reason, UploadItem item, Listener listener){
        UploadError.UNKNOWN.logMessage(reason);
        item.setError(UploadError.UNKNOWN);
        listener.onFinished();
    }
    private void failQuietly(UploadItem item, Listener listener){
        failWith("",item,listener);
    }
    /**
     * Pages through the non-trashed children by reusing one query and advancing its page token
     * until none is returned. The last page object is returned with the combined list; pages of
     * 100, 100 and 30 give one FileList of 230.
     */
    private FileList listFolder(String currentFolder) throws IOException {
        Drive.Files.List query = drive.files().list();
        FileList list = query.setQ("'"+currentFolder+"' in parents and trashed = false")
                .setSpaces("drive")
                .execute();
        List<File> all = new ArrayList<>(list.getFiles());
        while (list.getNextPageToken() != null) {
            list = query.setPageToken(list.getNextPageToken()).execute();
            all.addAll(list.getFiles());
        }
        return list.setFiles(all);
    }
    private static void deliverList(ListCallback callback, FileList list){
        callback.onList(list);
    }
    /**
     * The list reaches callback on the main thread, but errorCallback runs directly on the pool
     * thread.
     */
    private void listAsync(String currentFolder, ListCallback callback, ErrorCallback errorCallback){
        try {
            FileList list = listFolder(currentFolder);
            new Handler(Looper.getMainLooper()).post(() -> deliverList(callback,list));
        } catch (IOException e) {
            errorCallback.onError();
            e.printStackTrace();
        }
    }
    /**
     * Never pops the last id, so the first entry stays; returns false when already there.
     */
    public synchronized boolean navigateUp(){
        if (pathIds.size()>1){
            pathIds.remove(pathIds.size()-1);
            pathNames.remove(pathNames.size()-1);
            return true;
        }
        return false;
    }
    /**
     * "root/a/b" gives ids [root, a, b] and lists "b", while the names reset to just root. The
     * Task completes on executor, not the pool.
     */
    public synchronized Task<FileList> openPath(String path){
        pathIds = splitPath(path.split("/"));
        if (!pathNames.isEmpty()){
            pathNames.clear();
        }
        pathNames.add("root");
        String folder = pathIds.get(pathIds.size()-1);
        return Tasks.call(executor, () -> listFolder(folder));
    }
    /**
     * An empty id relists the current folder without pushing. The folder id is captured while
     * synchronized, so later stack changes don't affect this listing.
     */
    public synchronized void pushPath(String id, String file, ListCallback callback, ErrorCallback errorCallback){
        if (!id.equals("")){
            pathIds.add(id);
            pathNames.add(file);
        }
        String folder = pathIds.get(pathIds.size()-1);
        runInBackground(() -> listAsync(folder,callback,errorCallback));
    }
    /**
     * Copies into a LinkedList because Arrays.asList is fixed-size, and navigateUp and pushPath
     * remove and add entries.
     */
    public List<String> splitPath(String[] path){
        return new LinkedList<>(Arrays.asList(path));
    }
    private boolean isNameUnique(String name){
        if (!files.isEmpty()){
            for (File file:files){
                if (name.equals(file.getName())){
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Runs on the main thread with the children of the item's folder id. An empty folder name
     * uploads there, a child with that name receives the upload, and otherwise the folder is
     * created under the item's folder id first.
     */
    private void onFolderListed(UploadItem item, Listener listener, FileList fileList){
        files = fileList.getFiles();
        try {
            if (item.getFolderName().isEmpty()) {
                startUpload(item,listener);
            } else if (!isNameUnique(item.getFolderName())) {
                // The first child with a matching name takes the upload, once.
                for (File file : files) {
                    if (file.getName().equals(item.getFolderName())) {
                        item.setFolderId(file.getId());
                        startUpload(item,listener);
                        break;
                    }
                }
            } else {
                createFolder(item.getFolderName(),item.getFolderId(), id -> onFolderCreated(item,listener,id),() -> failQuietly(item,listener));
            }
        }catch (Exception e){
            failWith("",item,listener);
            e.printStackTrace();
        }
    }
    private void onFolderCreated(UploadItem item, Listener listener, String id){
        item.setFolderId(id);
        startUpload(item, listener);
    }
    /**
     * A non-null result marks the item UPLOADED; a null result or any exception marks it failed.
     */
    private void uploadFile(File folder, FileContent mediaContent, UploadItem item, Listener listener){
        try {
            File file = drive.files().create(folder, mediaContent).setFields("id, parents").execute();
            if(file!=null){
                item.setStatus(UploadStatus.UPLOADED);
                listener.onFinished();
            }
            else{
                failWith("Null result when requesting file creation.",item,listener);
            }
        }catch (Exception e){
            failWith("",item,listener);
            e.printStackTrace();
        }
    }
    /**
     * Status becomes UPLOADING before the upload is queued, and the local file is always sent as
     * image/jpeg to the item's current folder id.
     */
    public void startUpload(UploadItem item, Listener listener) {
        item.setStatus(UploadStatus.UPLOADING);
        File metaData = new File();
        metaData.setName(item.getFileName());
        metaData.setParents(Collections.singletonList(item.getFolderId()));
        FileContent mediaContent = new FileContent("image/jpeg", item.getLocalPath());
        runInBackground(() -> uploadFile(metaData,mediaContent,item,listener));
    }

    /**
     * Only builds the metadata here; the create request runs later on the pool, so the callbacks
     * fire after this returns.
     */
    public void createFolder(String name, String parent, IdCallback callback, ErrorCallback errorCallback) throws IOException {
        File folderFile = new File();
        folderFile.setName(name);
        folderFile.setMimeType("application/vnd.google-apps.folder")
                .setParents(Collections.singletonList(parent));
        runInBackground(() -> executeFolderCreate(folderFile,callback,errorCallback));
    }
    /**
     * Either callback runs on the main thread: callback with the new folder's id, or errorCallback.
     */
    private void executeFolderCreate(File folder, IdCallback callback, ErrorCallback errorCallback){
        try {
            File file = drive.files().create(folder)
                    .setFields("id, parents")
                    .execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }
            new Handler(Looper.getMainLooper()).post(() -> deliverId(callback,file));
        }catch (IOException e){
            new Handler(Looper.getMainLooper()).post(errorCallback::onError);
            e.printStackTrace();
        }
    }
    private static void deliverId(IdCallback callback, File file){
        callback.onId(file.getId());
    }

    /**
     * A non-empty folder id is pushed onto the shared navigation stack, so browsing state moves
     * with each upload.
     */
    public void prepareUpload(UploadItem item, Listener listener) {
        pushPath(item.getFolderId(),item.getFolderName(), list -> onFolderListed(item,listener,list),() -> failQuietly(item,listener));
    }

    /**
     * Keeps non-null entries with the Drive folder MIME type, wrapping each as a folder CloudFile
     * with its id and name.
     */
    public List<CloudFile> filterFolders(List<File> fileList){
        List<CloudFile> folders = new ArrayList<>();
        for (File file:fileList){
            if (file!=null){
                if (file.getMimeType().equals("application/vnd.google-apps.folder")){
                    CloudFile folder = new CloudFile(CloudStorage.GOOGLE_DRIVE,file.getName(), CloudFile.FileKind.FOLDER);
                    folder.setId(file.getId());
                    folder.setName(file.getName());
                    folders.add(folder);
                }
            }
        }
        return folders;
    }
    /**
     * Each root entry restarts the string, so [root, a, b] gives " /root/a/b/" with its leading
     * space, and ids before a root are dropped.
     */
    public synchronized String getIdPath(){
        StringBuilder path = new StringBuilder();
        for (String component:pathIds){
            if (component.equals("root")){
                path = new StringBuilder(" /" + component + "/");
            }
            else{
                path.append(component).append("/");
            }
        }
        return path.toString();
    }

    public synchronized String getNamePath() {
        StringBuilder path = new StringBuilder();
        for (String component:pathNames){
            if (component.equals("root")){
                path = new StringBuilder(" /" + component + "/");
            }
            else{
                path.append(component).append("/");
            }
        }
        return path.toString();
    }
}
