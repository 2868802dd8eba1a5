/*
 * Uploads an export item's file to a OneDrive folder through Microsoft Graph and reports the
 * result through a Listener. uploadExport builds the folder path from the stamped or original
 * setting plus an optional photo subfolder, then lists that folder. If the listing returns 404 it
 * creates the folder; if base names clash it renames the photo. Either way it then hands off to
 * startUploadFlow, which runs a chunked Graph upload session. Each path ends by setting the item's
 * status and calling onFinished. The companion keeps one shared instance, built once a OneDrive
 * session is restored, and queues callers that ask while that restore runs.
 */
package app.onedrive

import android.content.Context
import android.content.SharedPreferences

import com.microsoft.graph.concurrency.ChunkedUploadProvider
import com.microsoft.graph.concurrency.IProgressCallback
import com.microsoft.graph.core.ClientException
import com.microsoft.graph.http.GraphServiceException
import com.microsoft.graph.models.extensions.DriveItem
import com.microsoft.graph.models.extensions.DriveItemUploadableProperties
import com.microsoft.graph.models.extensions.IGraphServiceClient
import com.veltazo.cloud.CloudPreferences
import com.veltazo.util.NameUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

import export.UploadItem

import app.upload.Listener
import app.upload.UploadError
import app.upload.UploadStatus

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

import org.apache.commons.io.FilenameUtils

class CloudUploader(
    private val sharedPreferences: SharedPreferences, client: IGraphServiceClient, context: Context
) : DriveRepository(client, context) {

    /**
     * A separate OneDriveProvider built from the same client and context. Folder listing, folder
     * creation and the personal flag go through it, while the upload itself uses the inherited
     * service and client.
     */
    private val driveRepository = OneDriveProvider(client, context)

    /**
     * Stamped items use the stamped path with personal set to false; all other items use the
     * original path with personal set to true.
     */
    fun uploadExport(cloudExportObject: UploadItem, statusCallback: Listener) {
        val originalVersion = !cloudExportObject.isStamped
        driveRepository.setPersonal(originalVersion)
        val subFolderSb = StringBuilder()
        val cloudFolder = if (cloudExportObject.isStamped) {
            CloudPreferences.getInstance().getStampedPath(sharedPreferences)
        } else {
            CloudPreferences.getInstance().getOriginalPath(sharedPreferences)
        }
        subFolderSb.append(cloudFolder)
        val photoSubFolder = cloudExportObject.getSubfolderName(sharedPreferences, cloudExportObject.photo)
        val hasSubFolder = photoSubFolder.isNotEmpty()
        // The separator is added only when both parts are non-empty. For example, "Photos" and
        // "Trip" give "Photos/Trip" on Android's "/" separator, and an empty cloud folder with
        // "Trip" gives just "Trip". With no subfolder the path is the cloud folder alone.
        if (hasSubFolder) {
            if (cloudFolder.isNotEmpty()) {
                subFolderSb.append(File.separator + photoSubFolder)
            } else {
                subFolderSb.append(photoSubFolder)
            }
        }
        val subFolder = subFolderSb.toString()
        // A null list means the folder returned 404. The callback runs only on success or 404,
        // because any other error ends in markFailed inside listChildren.
        listChildren(subFolder, cloudExportObject, statusCallback) { children ->
            if (children == null) {
                // The target folder does not exist yet, create it before uploading
                driveRepository.createSubFolder(cloudFolder, photoSubFolder, {
                    startUploadFlow(cloudExportObject, subFolder, statusCallback, originalVersion)
                }, {
                    markFailed(cloudExportObject, statusCallback)
                })
            } else {
                // Give the photo a unique name when files with the same base name exist
                val duplicates = countMatchingNames(children, cloudExportObject.photoName)
                // A zero count keeps the name as it is; otherwise NameUtils is given the number of
                // clashing base names.
                if (duplicates != 0) {
                    cloudExportObject.photoName = NameUtils.getStringUnique(cloudExportObject.photoName, duplicates)
                }
                startUploadFlow(cloudExportObject, subFolder, statusCallback, originalVersion)
            }
        }
    }

    /**
     * Only the first page of results (currentPage) is turned into names for the callback.
     */
    private fun listChildren(
        subFolder: String, item: UploadItem, listener: Listener, callback: (List<String>?) -> Unit
    ) {
        driveRepository.loadChildren(subFolder).subscribe({ iDriveItemCollectionPage ->
            val children = iDriveItemCollectionPage.currentPage
            val names = OneDriveProvider.toFileNames(children)
            callback(names)
        }, { error ->
            // A 404 response means the folder is missing
            val childrenNotExists = (error as? GraphServiceException)?.responseCode == 404
            if (childrenNotExists) {
                callback(null)
            } else {
                markFailed(item, listener)
            }
        })
    }

    /**
     * Joins the parts with "/" unless the subfolder is blank. For example, ("Photos/Trip",
     * "a.jpg") gives "Photos/Trip/a.jpg", and ("", "a.jpg") gives "a.jpg".
     */
    private fun buildRemotePath(subFolder: String, photoName: String): String {
        val sb = StringBuilder()
        if (!subFolder.isBlank()) {
            sb.append("$subFolder/")
        }
        sb.append(photoName)
        val remotePath = sb.toString()
        return remotePath
    }

    /**
     * Counts the children that share the photo's base name. For example, children ["a.jpg",
     * "A.png", "b.jpg"] and photo "a.jpg" give 2, since extensions are ignored.
     */
    private fun countMatchingNames(children: List<String>, photoName: String): Int {
        var duplicates = 0
        for (fileName in children) {
            // Base names are compared, ignoring case. For example, "IMG_1.jpg" matches a child
            // named "img_1.jpg".
            if (FilenameUtils.getBaseName(fileName).equals(FilenameUtils.getBaseName(photoName), true)) {
                duplicates++
            }
        }
        return duplicates
    }

    private fun startUploadFlow(
        item: UploadItem, subFolder: String, listener: Listener, personal: Boolean
    ) {
        // The status is set to UPLOADING synchronously, before any work is scheduled.
        item.status = UploadStatus.UPLOADING
        // The body runs on an IO thread through subscribeOn, and its outcome is observed on the
        // main thread, so the final status update and onFinished happen there.
        Completable.create { emitter ->
            val file = item.file
            try {
                // The stream is opened first, so a missing file goes straight to the catch block
                // before any Graph request is made.
                val stream = FileInputStream(file)
                val drive = service
                val remotePath = buildRemotePath(subFolder, item.photoName)
                val driveItem = drive.getItem(remotePath, personal)

                val properties = DriveItemUploadableProperties()
                // An upload session with empty properties is posted for the item at remotePath.
                // ChunkedUploadProvider then sends file.length() bytes from the stream through
                // that session.
                val session = driveItem.createUploadSession(properties).buildRequest().post()
                ChunkedUploadProvider(
                    session, client, stream, file.length(), DriveItem::class.java
                ).upload(object : IProgressCallback<DriveItem> {

                    override fun progress(current: Long, max: Long) {}

                    override fun success(result: DriveItem) {
                        emitter.onComplete()
                    }

                    override fun failure(ex: ClientException) {
                        // Any client failure reaches the subscriber as a plain error, which
                        // markFailed records as UNKNOWN.
                        emitter.onError(Throwable())
                    }
                })
            } catch (e: FileNotFoundException) {
                emitter.onError(Throwable())
                e.printStackTrace()
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            item.status = UploadStatus.UPLOADED
            listener.onFinished()
        }) { e ->
            markFailed(item, listener)
        }
    }

    /**
     * This is the shared failure path. Every error is recorded as UploadError.UNKNOWN, and
     * onFinished is still called so the listener learns the item is done.
     */
    private fun markFailed(item: UploadItem, listener: Listener) {
        item.status = UploadStatus.ERROR
        item.error = UploadError.UNKNOWN
        listener.onFinished()
    }

    companion object {

        /**
         * Volatile, so an instance written by the restore callback is visible to threads calling
         * getOrCreate.
         */
        @Volatile
        private var instance: CloudUploader? = null
        /**
         * True while a session restore started by initialize is running.
         */
        private val uploadInProgress = AtomicBoolean(false)
        /**
         * Holds callbacks from callers that arrived during a restore; both lists are cleared once
         * that restore ends, whether it succeeds or fails.
         */
        private val onCreatedListeners =
            Collections.synchronizedList(LinkedList<(CloudUploader) -> Unit>())
        private val onFailedListeners =
            Collections.synchronizedList(LinkedList<(Exception) -> Unit>())

        /**
         * Drops the shared instance and queued callbacks, so the next getOrCreate restores a new
         * session. uploadInProgress is left unchanged.
         */
        fun reset() {
            instance = null
            onCreatedListeners.clear()
            onFailedListeners.clear()
        }

        fun getOrCreate(
            personal: Boolean,
            context: Context,
            onSuccess: (CloudUploader) -> Unit,
            onFailure: (Exception) -> Unit
        ) {
            // An existing instance is handed over at once; a running restore gets the callbacks
            // queued; otherwise a restore is started.
            when {
                instance != null -> onSuccess(instance!!)
                uploadInProgress.get() -> {
                    onCreatedListeners.add(onSuccess)
                    onFailedListeners.add(onFailure)
                }
                else -> initialize(personal, context, onSuccess, onFailure)
            }
        }

        private fun initialize(
            personal: Boolean,
            context: Context,
            onSuccess: (CloudUploader) -> Unit,
            onFailure: ((Exception) -> Unit)?
        ) {
            // Only the caller that flips the flag starts a session restore. Concurrent callers
            // just queue their listeners.
            if (uploadInProgress.compareAndSet(false, true)) {
                // On success, the instance is built under the class lock. Each queued success
                // listener is then called before both lists are cleared and the flag is released.
                OneDriveAuth.restoreSession(personal, context, { client ->
                    // Notify every listener that waited while the client was being created
                    synchronized(CloudUploader::class.java) {
                        val appPreferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)
                        instance = CloudUploader(appPreferences, client, context)
                        for (listener in onCreatedListeners) {
                            listener(instance!!)
                        }
                        onCreatedListeners.clear()
                        onFailedListeners.clear()
                        uploadInProgress.set(false)
                    }
                }, { e ->
                    uploadInProgress.set(false)
                    onCreatedListeners.clear()
                    onFailure?.invoke(e)
                    // Callers that queued while the restore ran hear of the failure too.
                    for (listener in onFailedListeners) {
                        listener(e)
                    }
                    onFailedListeners.clear()
                })
            } else if (onFailure != null) {
                onFailedListeners.add(onFailure)
            }
            onCreatedListeners.add(onSuccess)
        }
    }
}
