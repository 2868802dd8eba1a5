/*
 * Application object: it supplies WorkManager with its worker factory, schedules cleanup work each
 * time the process comes to the foreground, and, at start, runs a one-time file deletion, hands
 * Utils its preferences and starts analytics, crash reporting and logging.
 */
package com.veltazo;

import android.content.SharedPreferences;
import android.os.StrictMode;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;
import androidx.work.WorkerFactory;

import analytics.Analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.veltazo.util.ApplicationInitializer;
import com.veltazo.util.Utils;
import com.veltazo.workers.CleanupWorker;

import java.io.File;

import timber.log.Timber;

public final class VeltazoApp extends Hilt_VeltazoApp implements Configuration.Provider, LifecycleEventObserver {

    public WorkerFactory workerFactory;

    @Override
    public Configuration getWorkManagerConfiguration() {
        // Workers are built through workerFactory, so that field must be set before WorkManager
        // first asks for this configuration.
        return new Configuration.Builder().setWorkerFactory(getWorkerFactory()).build();
    }

    public final WorkerFactory getWorkerFactory() {
        return this.workerFactory;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Events come from the process lifecycle, so ON_START means the whole app came to the
        // foreground, not one screen.
        switch (event) {
            case ON_START: {
                CleanupWorker.Companion.schedule(this);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        ProcessLifecycleOwner.Companion.get().getLifecycle().addObserver(this);
        try {
            SharedPreferences sp = this.getSharedPreferences("google_bug_154855417", MODE_PRIVATE);
            // The "fixed" flag limits the deletion to the first start with this preference store;
            // any exception is swallowed so startup carries on.
            if (!sp.contains("fixed")) {
                new File(this.getFilesDir(), "ZoomTables.data").delete();
                sp.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception ex) {
        }
        // Utils reads the shared "MY_SHARED_PREF" store through this static setter.
        Utils.setPreferences(getSharedPreferences("MY_SHARED_PREF", MODE_PRIVATE));

        Analytics.init(this);
        new ApplicationInitializer(this);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Timber.Forest.plant(new Timber.DebugTree());
    }

    @Override
    public void onTerminate() {
        Analytics.release();
        super.onTerminate();
    }
}
