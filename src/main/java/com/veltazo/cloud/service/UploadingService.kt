/*
 * Uploads photos one at a time from a started foreground service that receives lists of photo ids
 * in its start intents. onStartCommand loads the photos from the database and appends them to
 * photosQueue, starting uploadFirstPhoto when the queue was empty. Each UploadManager callback
 * saves the head photo's outcome, broadcasts it, removes the head and starts the next photo, so
 * while an upload runs the head of the queue is that photo. A stop intent sets stopRequested; the
 * callback for the current photo then resets every photo still queued and stops the service.
 */
package com.veltazo.cloud.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Pair
import com.veltazo.model.Photo
import com.veltazo.util.NetworkUtils
import java.sql.SQLException
import app.upload.UploadError
import app.upload.UploadManager
import export.UploadItem
import com.veltazo.db.HelperFactory
import notification.NotificationHelper

class UploadingService : Service() {

    private var notificationHelper: NotificationHelper? = null
    /**
     * Counts every photo enqueued during this instance's life and is never reduced, so the
     * notification's total grows as new requests arrive.
     */
    private var totalPhotoCount = 0
    /**
     * Rises only when a callback arrives and no stop was requested; with three photos queued, the
     * notification shows (3, 0), (3, 1) and (3, 2) as each upload starts.
     */
    private var processedCount = 0
    /**
     * Once true it is never cleared, so every later start command goes straight to the base
     * implementation.
     */
    private var stopRequested = false
    /**
     * Index 0 is the photo being uploaded, and it is removed only when its callback arrives.
     */
    private val photosQueue = arrayListOf<Photo>()
    /**
     * Keeps the lower 32 bits of the creation time, fixed for this instance, so startForeground
     * and every notification update target the same notification.
     */
    private val notificationId = System.currentTimeMillis().toInt()

    private val uploadCallback = object : UploadCallback {
        // Called when an upload ends without a result pair: the head photo is saved as not
        // uploaded, with UNKNOWN on both versions, and is still broadcast as uploaded so listeners
        // refresh it.
        override fun onUploadFinished() {
            if (photosQueue.size > 0) {
                val photo = photosQueue[0]
                photo.isOriginalPhotoUploaded = false
                photo.isStampedPhotoUploaded = false
                photo.originalPhotoUploadingError = UploadError.UNKNOWN
                photo.stampedPhotoUploadingError = UploadError.UNKNOWN
                try {
                    HelperFactory.getHelper().photoDao.update(photo)
                    broadcastPhotoUploaded(photo)
                } catch (e: SQLException) {
                    e.printStackTrace()
                }

                if (photosQueue.size > 0) {
                    photosQueue.removeAt(0)
                }

                // The photo just handled counts as processed only when the run continues; after a
                // stop the remaining photos are reset instead of uploaded.
                if (!stopRequested) {
                    processedCount++
                    uploadFirstPhoto()
                } else {
                    stopAndResetQueue()
                }
            } else {
                // With nothing queued there is no photo to update, so the service ends.
                stopSelf()
            }
        }

        // Takes the original result as first and the stamped result as second; the photo comes
        // from the original item, and both results are written onto it before it is saved.
        override fun onUploadResult(originalAndStampedExportObjects: Pair<UploadItem, UploadItem>) {
            val originalUploadItem = originalAndStampedExportObjects.first
            val stampedUploadItem = originalAndStampedExportObjects.second

            val photo = originalUploadItem.photo
            handleUploadResult(originalUploadItem, photo)
            handleUploadResult(stampedUploadItem, photo)

            // A database failure is only logged and skips the broadcast, but the queue still
            // advances.
            try {
                HelperFactory.getHelper().photoDao.update(photo)
                broadcastPhotoUploaded(photo)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            // Guarded so that removeAt(0) cannot throw on an empty list.
            if (photosQueue.size > 0) {
                photosQueue.removeAt(0)
            }

            if (!stopRequested) {
                processedCount++
                uploadFirstPhoto()
            } else {
                stopAndResetQueue()
            }
        }
    }

    /**
     * Starts the head photo without removing it: both errors are set to NONE and saved so
     * listeners see it as in progress, then UploadManager gets uploadCallback, whose methods
     * advance the queue.
     */
    private fun uploadFirstPhoto() {
        if (photosQueue.size > 0) {
            val photo = photosQueue[0]
            notificationHelper?.buildNotification(totalPhotoCount, processedCount)
            try {
                photo.originalPhotoUploadingError = UploadError.NONE
                photo.stampedPhotoUploadingError = UploadError.NONE
                HelperFactory.getHelper().photoDao.update(photo)
                broadcastPhotoUploading(photo)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
            UploadManager.getInstance().upload(photo, this, uploadCallback)
        } else stopSelf()
    }

    /**
     * Resets the photos left in the queue, then stops; the list itself is not cleared.
     */
    private fun stopAndResetQueue() {
        if (photosQueue.size > 0) {
            resetPhotosUploadState(photosQueue)
        }
        stopSelf()
    }

    /**
     * The item's isStamped flag decides whether the stamped fields or the original fields change.
     */
    private fun handleUploadResult(uploadItem: UploadItem, photo: Photo) {
        val uploadError = uploadItem.error
        if (uploadError == null) {
            if (uploadItem.isStamped) {
                photo.isStampedPhotoUploaded = true
                photo.stampedPhotoCloud = uploadItem.cloud.value
            } else {
                photo.isOriginalPhotoUploaded = true
                photo.originalPhotoCloud = uploadItem.cloud.value
                // Only a successful original upload removes the source file through UploadManager.
                UploadManager.getInstance().deleteOriginFile(uploadItem)
            }
        } else {
            // For example, NO_CLOUD_CHOSEN_STAMPED is stored as NONE, FILE_COPYING_ERROR is stored
            // as itself, and any value not listed is stored as UNKNOWN.
            val targetUploadingError = when (uploadError) {
                // no cloud chosen is not reported as an error
                UploadError.NO_CLOUD_CHOSEN_ORIGINAL,
                UploadError.NO_CLOUD_CHOSEN_STAMPED -> UploadError.NONE

                // known errors are kept as they are
                UploadError.NO_INTERNET_CONNECTION,
                UploadError.CLOUD_INIT_ERROR,
                UploadError.BITMAP_CREATING_ERROR,
                UploadError.NAME_CREATING_ERROR,
                UploadError.FILE_COPYING_ERROR,
                UploadError.UNKNOWN -> uploadError

                // any other error
                else -> UploadError.UNKNOWN
            }
            if (uploadItem.isStamped) {
                photo.isStampedPhotoUploaded = false
                photo.stampedPhotoUploadingError = targetUploadingError
            } else {
                photo.isOriginalPhotoUploaded = false
                photo.originalPhotoUploadingError = targetUploadingError
            }
        }
        // The temporary file is removed after both success and failure.
        UploadManager.getInstance().deleteTempFile(uploadItem)
    }

    /**
     * Appends without removing duplicates, so a photo loaded twice is uploaded twice.
     */
    private fun enqueuePhotos(photosToUpload: List<Photo>) {
        for (photo in photosToUpload) {
            photosQueue.add(photo)
            ++totalPhotoCount
        }
    }

    /**
     * Both broadcasts share one action and differ only in the extra key, so a receiver tells a
     * started upload from a finished one by which key is present.
     */
    private fun broadcastPhotoUploaded(photo: Photo) {
        val intent = Intent()
        intent.action = "com.veltazo.PHOTO_UPLOADING_RECEIVER"
        intent.putExtra("photo_id_uploaded_key", photo.id.toInt())
        sendBroadcast(intent)
    }

    private fun broadcastPhotoUploading(photo: Photo) {
        val intent = Intent()
        intent.action = "com.veltazo.PHOTO_UPLOADING_RECEIVER"
        intent.putExtra("photo_id_uploading_key", photo.id.toInt())
        sendBroadcast(intent)
    }

    /**
     * A database failure for one photo is logged and the loop goes on; no broadcast is sent.
     */
    private fun resetPhotosUploadState(toReset: List<Photo>) {
        for (photo in toReset) {
            photo.isOriginalPhotoUploaded = false
            photo.isStampedPhotoUploaded = false
            photo.originalPhotoUploadingError = UploadError.UNKNOWN
            photo.stampedPhotoUploadingError = UploadError.UNKNOWN
            try {
                HelperFactory.getHelper().photoDao.update(photo)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        notificationHelper = NotificationHelper(this, notificationId)
    }

    /**
     * Returns START_NOT_STICKY, so the system does not recreate the service with these intents
     * after killing it.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (!stopRequested) {
            stopRequested = intent.getBooleanExtra("stop_photos_service_uploading_key", false)
            if (!stopRequested) {
                // Each element is cast to Number and converted to Int; ids with no stored photo
                // are skipped, and an SQLException ends loading but keeps the photos already
                // found.
                val selectedPhotosIds = intent.getSerializableExtra("photos_for_uploading_extras_key") as ArrayList<*>?
                if (selectedPhotosIds != null && selectedPhotosIds.size > 0) {
                    val photosToUpload = arrayListOf<Photo>()
                    try {
                        for (photoId in selectedPhotosIds) {
                            val photo =
                                HelperFactory.getHelper().photoDao.queryForId((photoId as Number).toInt()) ?: continue
                            photosToUpload.add(photo)
                        }
                    } catch (e: SQLException) {
                        e.printStackTrace()
                    }
                    // Without a network connection the loaded photos are reset to the failed state
                    // and are not queued.
                    if (!NetworkUtils.isConnectedToNetwork(this)) {
                        resetPhotosUploadState(photosToUpload)
                    } else {
                        // An empty load while a run is active leaves that run alone.
                        if (photosToUpload.size == 0 && photosQueue.size == 0) {
                            stopSelf()
                        } else if (photosToUpload.size > 0) {
                            // A non-empty queue means an upload is already in flight and its
                            // callback will reach the new photos, so only an empty queue starts
                            // one here.
                            if (photosQueue.size == 0) {
                                enqueuePhotos(photosToUpload)
                                uploadFirstPhoto()
                            } else {
                                enqueuePhotos(photosToUpload)
                            }
                            val notification = notificationHelper?.buildNotification(totalPhotoCount, processedCount)
                            startForeground(notificationId, notification)
                        }
                    }
                }
            } else {
                // If an upload is running, the service keeps going until that upload's callback
                // resets the queue and stops it.
                notificationHelper?.cancel()
                if (photosQueue.size == 0) {
                    stopSelf()
                }
            }
        } else {
            return super.onStartCommand(intent, flags, startId)
        }
        return START_NOT_STICKY
    }

    /**
     * Binding is not supported, so clients can only start the service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Each call to either method removes the head of the queue and moves the service on.
     */
    interface UploadCallback {
        fun onUploadFinished()
        fun onUploadResult(originalAndStampedExportObjects: Pair<UploadItem, UploadItem>)
    }
}
