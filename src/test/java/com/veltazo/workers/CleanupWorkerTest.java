package com.veltazo.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.veltazo.cloud.CloudActivity;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanupWorkerTest {

    @Test
    public void appInForegroundSchedulesCleanupThatClearsCachedImagesOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = new File(app.getExternalCacheDir(), "veltazo");
        assertTrue(cache.mkdirs());
        File export = new File(cache, "Veltazo-export.jpg");
        File notes = new File(cache, "notes.txt");
        Files.write(export.toPath(), new byte[]{1});
        Files.write(notes.toPath(), new byte[]{2});
        HelperFactory.setHelper(app);
        Photo photo = new Photo(app);
        photo.setProjectName("Bridge 7");
        HelperFactory.getHelper().getPhotoDao().create(photo);
        // The battery is not low, as the cleanup asks.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        // At process start the device creates the manifest's startup provider (Robolectric leaves
        // that to the test); it hands the process lifecycle that VeltazoApp watches.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.veltazo.androidx-startup");
        // A screen of the app opens: the process comes to the foreground and cleanup is scheduled.
        Robolectric.setupActivity(CloudActivity.class);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(CleanupWorker.class.getName()).get();
        assertEquals(1, work.size());

        // Its first run comes 10 seconds later (WorkManager counts them on the real clock too).
        for (int i = 0; i < 150 && export.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        if (export.exists()) {
            fail("cleanup did not run");
        }
        assertTrue(notes.exists());
        assertEquals(1, HelperFactory.getHelper().getPhotoDao().countOf());
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(b -> "com.veltazo.cleanupCompleteAction".equals(b.getAction())); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(b -> "com.veltazo.cleanupCompleteAction".equals(b.getAction())));
    }
}
