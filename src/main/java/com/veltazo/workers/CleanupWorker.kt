/*
 * Runs the photo repository's cleanup as a WorkManager coroutine worker on the injected
 * dispatcher, then sends an implicit broadcast announcing completion. The companion's schedule
 * registers it as unique periodic work that repeats while the battery is not low.
 */
package com.veltazo.workers

import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import ld.PhotoRepository
import java.util.concurrent.TimeUnit

class CleanupWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val ioDispatcher: CoroutineDispatcher,
    private val photoRepository: PhotoRepository
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return withContext(ioDispatcher) {
            try {
                photoRepository.cleanUp()
            } catch (e: Throwable) {
                // A cleanup failure ends the block here with failure, so no completion broadcast
                // is sent.
                return@withContext Result.failure()
            }

            // A failing broadcast also reports failure, even though cleanup has already finished.
            try {
                sendCleanupCompleteBroadcast()
                Result.success()
            } catch (e: Throwable) {
                Result.failure()
            }
        }
    }

    /**
     * Send an implicit broadcast announcing that cleanup has completed
     */
    private fun sendCleanupCompleteBroadcast() =
        applicationContext.sendBroadcast(Intent("com.veltazo.cleanupCompleteAction"))

    companion object {
        /**
         * Repeat interval of the periodic cleanup, in minutes
         */
        private const val MinPeriodicIntervalMinutes = 15L

        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .build()
            // The first run waits ten seconds after enqueuing, then repeats every fifteen minutes,
            // which is WorkManager's minimum periodic interval.
            val cleanupRequest =
                PeriodicWorkRequestBuilder<CleanupWorker>(
                    MinPeriodicIntervalMinutes,
                    TimeUnit.MINUTES
                )
                    .setConstraints(constraints)
                    .setInitialDelay(10L, TimeUnit.SECONDS)
                    .build()

            // The class name is the unique key, so only one schedule exists; each call cancels any
            // pending or running instance and enqueues this request afresh.
            WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
                CleanupWorker::class.java.name,
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                cleanupRequest
            )
        }
    }
}
