package com.veltazo.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import ld.PhotoRepository

/**
 * Builds CleanupWorker with its extra arguments, which WorkManager's default factory cannot pass.
 * For any other worker it returns null, so WorkManager falls back to its default factory.
 */
class CleanupWorkerFactory(private val photoRepository: PhotoRepository) : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? =
        if (workerClassName == CleanupWorker::class.java.name) {
            CleanupWorker(appContext, workerParameters, Dispatchers.IO, photoRepository)
        } else {
            null
        }
}
