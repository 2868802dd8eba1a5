/*
 * Keeps one shared Dropbox session for the app: a client built from a stored credential, a Picasso
 * instance that loads Dropbox thumbnails through that client, and the folder path being browsed.
 * init or initSession must run before any listing, folder creation or upload, since each of those
 * uses the client. Browsing calls set currentPath on the caller's thread and then queue the
 * listing on a single worker thread, whose results reach FolderCallback on the main looper.
 * uploadFile and createFolder make their network calls on the caller's thread instead, and logout
 * revokes the token on the worker before clearing the client.
 */
package app.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.cloud.CloudFile;
import export.UploadItem;
import app.upload.Listener;
import app.upload.UploadError;
import app.upload.UploadStatus;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;

import com.veltazo.cloud.CloudStorage;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderResult;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.veltazo.cloud.CloudEndpoints;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;


public class DropboxManager
{

    /**
     * Created lazily by getInstance; every caller shares this one object and its state.
     */
    private static DropboxManager instance;

    private static final String THREAD_NAME = "h";
    private static final String TAG = "h";

    /**
     * Null until init or initSession runs, and null again once logout completes; isLoggedIn
     * reports exactly this.
     */
    private DbxClientV2 api;
    private Picasso picasso;
    private DbxRequestConfig requestConfig;
    /**
     * One core thread, one maximum thread and an unbounded queue, so tasks run one at a time in
     * the order they were submitted and are never rejected for lack of capacity.
     */
    private ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ExecutorThreadFactory());
    /**
     * An empty string means the Dropbox root; otherwise this is the path passed to openFolder or
     * shortened by navigateUp.
     */
    private String currentPath = "";

    private DropboxManager()
    {
    }

    /**
     * Synchronized so that two threads calling it for the first time at once cannot create two
     * managers.
     */
    public static synchronized DropboxManager getInstance()
    {
        if (instance == null)
        {
            instance = new DropboxManager();
        }
        return instance;
    }

    /**
     * Runs on the worker thread. Only a DbxException failure is posted to the main looper; onCreated and
     * the "Unknown error" onError are called on the worker thread itself.
     */
    private void loadFolder(String fileName, FolderCallback callback)
    {
        Handler handler = new Handler(Looper.getMainLooper());

        try
        {
            // currentPath is read when the task runs on the worker, not when loadFolderAsync
            // queued it, so a navigation in between changes where the folder is created; for
            // example, currentPath "/trips" and fileName "rome" create "/trips/rome".
            CreateFolderResult result = this.api.files().createFolderV2(this.currentPath + "/" + fileName);
            if ( result.getMetadata() != null )
            {
                // onCreated receives the display path of the new folder, which keeps its letter
                // case.
                callback.onCreated( result.getMetadata().getPathDisplay() );
            }
            else
            {
                callback.onError("Unknown error");
            }
        }
        catch (DbxException ex)
        {
            handler.post( () -> reportError( callback, ex ) );
        }
    }

    private static void reportError(FolderCallback callback, DbxException ex)
    {
        callback.onError( ex.getMessage() );
    }

    /**
     * Serves as the upload progress listener. It is called on each progress report but acts only
     * on the report whose byte count equals lenOfFile, and only when no error has been set. For
     * example, with lenOfFile 5000, a report of 4096 is ignored, and a later report of 5000 marks
     * the item UPLOADED and calls onFinished.
     */
    private static void markUploadedIfLatest(long lenOfFile, UploadItem item, Listener app, long bytes_passed_outer_var)
    {
        if (bytes_passed_outer_var == lenOfFile && item.getError() == null) {
            item.setStatus(UploadStatus.UPLOADED);
            app.onFinished();
        }
    }

    /**
     * Both the listing and a DbxException failure are delivered on the main looper, so callbacks may touch
     * the UI.
     */
    private static void fetchListing(DbxClientV2 api, String path, FolderCallback callback)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        try
        {
            // An empty path lists the Dropbox root, which is what loadRoot sends.
            ListFolderResult result = api.files().listFolder(path);
            handler.post( () -> notifyListed( callback, result ) );
        }
        catch (DbxException ex2)
        {
            handler.post( () -> notifyFailure( callback, ex2 ) );
        }
    }

    private Runnable loadFolderTask(String fileName, FolderCallback callback)
    {
        return () -> loadFolder( fileName, callback );
    }

    private static void notifyListed(FolderCallback callback, ListFolderResult result)
    {
        callback.onListed( result );
    }

    private static void notifyFailure(FolderCallback callback, DbxException ex2)
    {
        callback.onFailure( ex2.getMessage() );
    }

    /**
     * The path is evaluated when the task is built, so the listing uses the path in force at queue
     * time even if currentPath changes before the worker reaches the task.
     */
    private Runnable fetchListingTask(DbxClientV2 api, String path, FolderCallback callback)
    {
        return () -> fetchListing( api, path, callback );
    }

    /**
     * Tries baseName-i.jpg, then i+1 and so on, and returns the first name not in existingNames;
     * for example, base "photo" with "photo-1.jpg" and "photo-2.jpg" taken returns "photo-3.jpg".
     * Each taken number adds one level of recursion.
     */
    private String buildUniqueName(int i, String baseName, HashSet<String> existingNames)
    {
        String suffix = baseName + "-" + i + ".jpg";
        return existingNames.contains( suffix )
                ? buildUniqueName( i + 1, baseName, existingNames )
                : suffix;
    }

    /**
     * Returns fileName unchanged when entries is null or empty or the name is free. Only file
     * entries whose names contain ".jpg" count as taken.
     */
    private String resolveFileName(String fileName, List<Metadata> entries)
    {
        HashSet<String> existingNames = new HashSet<>();
        if ( entries != null && entries.size() > 0 )
        {
            for ( Metadata metadata : entries )
            {
                if ( metadata instanceof FileMetadata && metadata.getName().contains(".jpg") )
                {
                    existingNames.add( metadata.getName() );
                }
            }
            // A rename happens only on an exact match; for example, uploading "photo.jpg" while
            // "photo.jpg" exists yields "photo-1.jpg" if that name is free.
            if ( existingNames.contains( fileName ) )
            {
                // replace removes every ".jpg" in the name, not just the one at the end, before
                // the numbered suffix and a single ".jpg" are added back.
                fileName = buildUniqueName( 1, fileName.replace(".jpg", ""), existingNames );
            }
        }

        return fileName;
    }

    /**
     * Every worker task goes through here, so all of them share the single thread and its
     * ordering.
     */
    private void execute(Runnable task)
    {
        this.executor.execute( task );
    }

    /**
     * Cuts the path at its last '/': "/a/b" gives "/a", and "/a" gives "", the root. A path with
     * no '/' makes lastIndexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    private String parentPath(String path)
    {
        return path.substring(0, path.lastIndexOf("/"));
    }

    public void loadRoot(FolderCallback callback)
    {
        this.currentPath = "";
        // The request sends a lower-cased copy of the path, while currentPath keeps its original
        // case for getCurrentPath.
        execute( fetchListingTask( api, this.currentPath.toLowerCase(), callback ) );
    }

    public void openFolder(String longFolderPath, FolderCallback callback)
    {
        // currentPath changes at once on the caller's thread, before the listing runs, so a failed
        // listing leaves it pointing at the folder that could not be listed.
        this.currentPath = longFolderPath;
        execute( fetchListingTask( api, this.currentPath.toLowerCase(), callback ) );
    }

    public boolean navigateUp(FolderCallback callback)
    {
        // TextUtils.isEmpty treats null as empty too; at the root nothing is queued and the method
        // returns false.
        if (TextUtils.isEmpty( this.currentPath ))
        {
            return false;
        }
        this.currentPath = parentPath( this.currentPath );
        execute( fetchListingTask( api, this.currentPath.toLowerCase(), callback ) );
        return true;
    }

    public void initPicasso(Context context, DbxClientV2 api)
    {
        // The thumbnail handler keeps the client it is given, so a later change to api reaches
        // Picasso only after initPicasso runs again.
        picasso = new Picasso.Builder( context )
                .downloader( new OkHttp3Downloader( context ) )
                .addRequestHandler( new DropboxThumbnailHandler( api ) )
                .build();
    }

    public void reload(FolderCallback callback)
    {
        execute( fetchListingTask( api, this.currentPath.toLowerCase(), callback ) );
    }

    public void startOAuth(Context context, String appKey)
    {
        SharedPreferences prefs = prefs( context );
        // Uses PKCE with the request config and host that CloudEndpoints derives from the stored
        // preferences, which is the same host that newClient later uses.
        Auth.startOAuth2PKCE( context, appKey, CloudEndpoints.dropboxRequestConfig( getRequestConfig(), prefs ), CloudEndpoints.dropboxHost( prefs ) );
    }

    public void uploadFile(UploadItem itemForUpload, Listener app)
    {
        // The stream is opened before anything else, so a missing local file ends in the
        // IOException branch below. try-with-resources closes the stream on every exit, including
        // the early return.
        try (InputStream in = new FileInputStream(itemForUpload.getLocalPath()))
        {
            itemForUpload.setStatus(UploadStatus.UPLOADING);
            final long lenOfFile = itemForUpload.getLocalPath().length();
            // one client for both calls, so a logout in between does not swap it out
            final DbxClientV2 client = api;
            if (client == null)
            {
                // Without a client the item gets CLOUD_INIT_ERROR, and the listener still receives
                // onFinished.
                itemForUpload.setError(UploadError.CLOUD_INIT_ERROR);
                app.onFinished();
                return;
            }
            // first, list the remote destination folder
            ListFolderResult result = client.files().listFolder(itemForUpload.getRemotePath());
            // if the file name is already taken, use a numbered one instead
            itemForUpload.setFileName( resolveFileName( itemForUpload.getFileName(), result.getEntries() ) );

            // WriteMode.ADD never overwrites an existing file. The path joins the remote folder
            // and the chosen name with File.separator, which is '/' on Android. uploadAndFinish
            // blocks until the whole stream is sent and passes the running byte count to
            // markUploadedIfLatest.
            FileMetadata uploadResult = client.files().uploadBuilder(itemForUpload.getRemotePath() + File.separator + itemForUpload.getFileName()).withMode(WriteMode.ADD).uploadAndFinish(in, bytes_passed -> markUploadedIfLatest(lenOfFile, itemForUpload, app, bytes_passed));
            if (uploadResult == null)
            {
                itemForUpload.setError(UploadError.UNKNOWN);
                app.onFinished();
            }
        }
        catch (DbxException | IOException ex3)
        {
            // Dropbox failures and local I/O failures both become UNKNOWN; the exception message
            // goes to logMessage, and the listener is told the item is finished.
            UploadError error = UploadError.UNKNOWN;
            error.logMessage(ex3.getMessage());
            itemForUpload.setError(error);
            app.onFinished();
        }
    }

    public void logout()
    {
        // Nothing is queued when no client exists. Otherwise revocation waits behind tasks already
        // queued, and those tasks still see the client.
        if ( api != null ) execute( () -> logoutNow() );
    }

    private void logoutNow()
    {
        try
        {
            this.api.auth().tokenRevoke();
        }
        catch (DbxException ex)
        {
            ex.printStackTrace();
        }
        // A failed revocation is only printed; the stored auth result and the client are cleared
        // either way, so isLoggedIn turns false.
        AuthActivity.result = null;
        this.api = null;
    }

    public void loadFolderAsync(String fileName, FolderCallback callback)
    {
        execute( loadFolderTask( fileName, callback ) );
    }

    /**
     * Blocking call on the caller's thread; the new path is dropboxBaseFolderPath and
     * folderPathLower joined with File.separator.
     */
    public void createFolder(String dropboxBaseFolderPath, String folderPathLower)
    {
        // a logout may have cleared the client; the upload that follows reports it
        final DbxClientV2 client = this.api;
        if (client == null)
        {
            return;
        }
        try
        {
            client.files().createFolderV2(dropboxBaseFolderPath + File.separator + folderPathLower);
        }
        catch (DbxException ex)
        {
            // Failures are printed and otherwise ignored, so the caller gets no signal.
            ex.printStackTrace();
        }
    }

    public String getCurrentPath()
    {
        return currentPath;
    }

    /**
     * Only FolderMetadata entries become FOLDER items; every other entry is dropped.
     */
    public List<CloudFile> toCloudItems(ListFolderResult result)
    {
        List<CloudFile> files = new ArrayList<>();

        for (Metadata metadata : result.getEntries())
        {
            CloudFile file = null;
            if (metadata instanceof FolderMetadata)
            {
                file = new CloudFile( CloudStorage.DROPBOX, metadata.getName(), CloudFile.FileKind.FOLDER );
                // The path keeps its display case and can be passed straight to openFolder.
                file.setPath(metadata.getPathDisplay());
            }

            if (file != null) files.add(file);
        }

        return files;
    }

    public Picasso getPicasso()
    {
        return this.picasso;
    }

    public DbxRequestConfig getRequestConfig()
    {
        // Built once on first use and then shared by newClient and startOAuth.
        if (this.requestConfig == null)
        {
            this.requestConfig = DbxRequestConfig.newBuilder("SampleClient/1.0.0").build();
        }
        return this.requestConfig;
    }

    public void init(Context context, DbxCredential credential)
    {
        // An existing client is kept, so a new credential has no effect until logout clears the
        // client; Picasso, though, is rebuilt on every call with whatever client is current.
        if ( this.api == null ) this.api = newClient( credential, prefs( context ) );
        initPicasso( context, this.api );
    }

    public void initSession(DbxCredential dropboxCredential, SharedPreferences prefs)
    {
        // Same as init, but Picasso is left untouched.
        if ( this.api == null ) this.api = newClient( dropboxCredential, prefs );
    }

    /**
     * At the Dropbox hosts the client keeps the whole credential, so it refreshes the token
     * itself. At other hosts (the setting in CloudEndpoints) it sends the access token as it is.
     */
    private DbxClientV2 newClient(DbxCredential credential, SharedPreferences prefs)
    {
        DbxHost host = CloudEndpoints.dropboxHost( prefs );
        return DbxHost.DEFAULT.equals( host )
                ? new DbxClientV2( getRequestConfig(), credential )
                : new DbxClientV2( CloudEndpoints.dropboxRequestConfig( getRequestConfig(), prefs ), credential.getAccessToken(), host );
    }

    /**
     * App-private preferences, handed to CloudEndpoints to choose the host and the request config.
     */
    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences( "MY_SHARED_PREF", Context.MODE_PRIVATE );
    }

    /**
     * Reports only whether a client object exists, not whether its token is still valid.
     */
    public boolean isLoggedIn()
    {
        return this.api != null;
    }

    private class ExecutorThreadFactory implements ThreadFactory
    {

        private static void logUncaught(Thread t, Throwable e)
        {
            Log.e( TAG, t.getName() + " Error: " + e.getMessage() );
        }

        @Override
        public Thread newThread(Runnable r)
        {
            Thread thread = new Thread( r );
            thread.setName( THREAD_NAME );
            // 10 is Thread.MAX_PRIORITY.
            thread.setPriority( 10 );
            // An exception that escapes a task is logged under TAG and ends only that thread; the
            // pool starts a new worker for later tasks.
            thread.setUncaughtExceptionHandler( (t, e) -> logUncaught( t, e ) );
            return thread;
        }
    }

    /**
     * onListed and onFailure answer listings and arrive on the main looper; onCreated and onError
     * answer loadFolderAsync, which posts only a DbxException failure to the main looper.
     */
    public interface FolderCallback
    {
        void onListed(ListFolderResult result);
        void onFailure(String error);

        void onCreated(String currentPath);
        void onError(String message);
    }
}
