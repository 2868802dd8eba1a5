/*
 * main runs the nested Screen class through JUnitCore, so RobolectricTestRunner builds the Android
 * environment, then prints each failure's trace and exits. Screen grants permissions, builds the
 * launch intent's activity, idles the paused main looper so its start-up work runs, and repeats
 * with whatever activity that one started. It then gathers the last screen's texts through
 * collectTexts and renders its decor view into the PNG.
 */
package com.veltazo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: opens the app as a user would. It launches the manifest's launcher
 * activity with the permissions granted, follows the activities it starts, prints the screen that
 * is up with its visible texts and saves a picture of it as target/start-screen.png.
 * Not a test of a job (surefire does not pick it up): run it with
 * mvn -B test-compile exec:java -Drobolectric.usePreinstrumentedJars=false -Dexec.classpathScope=test -Dexec.mainClass=com.veltazo.StartRunner
 */
public class StartRunner {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The app leaves worker threads running: end the process here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics lets root.draw paint real pixels, and in PAUSED mode posted work waits until
     * the main looper is idled. The qualifiers give 411 by 891 dp at xhdpi, a density of 2, so the
     * screen is 822 by 1782 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LooperMode(LooperMode.Mode.PAUSED)
    @Config(qualifiers = "w411dp-h891dp-xhdpi")
    public static class Screen {

        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES);
            // If no launcher activity resolves, intent is null and the loop body never runs.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            // Each step opens the activity the previous one started, so forwarding activities are
            // followed; five steps cap a chain that keeps starting activities.
            for (int step = 0; intent != null && step < 5; step++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                System.out.println("start: opening " + type.getName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                // Twenty idles with 50 ms sleeps give background threads about a second to post
                // their results, and each idle runs what they have posted so far.
                for (int i = 0; i < 20; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(50);
                }
                activity = controller.get();
                // This takes the next intent the activity started, or null if it started none;
                // null ends the loop with activity as the screen that stayed up.
                intent = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("start: the screen that is up: " + activity.getClass().getName());
            List<String> texts = new ArrayList<>();
            collectTexts(root, root, texts);
            for (String text : texts) {
                System.out.println("start:   " + text);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("start: picture saved to " + png.getPath());
        }

        private static void collectTexts(View root, View view, List<String> texts) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // On screen means the view's window rectangle overlaps the root's: in a root 822
            // pixels wide, a view whose left edge is at x = 900 fails the first test.
            boolean onScreen = at[0] < root.getWidth() && at[0] + view.getWidth() > 0
                    && at[1] < root.getHeight() && at[1] + view.getHeight() > 0;
            // Returning here also skips every descendant of a hidden or off-screen group.
            if (view.getVisibility() != View.VISIBLE || !onScreen) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // Blank texts are dropped, and line breaks become spaces so each text prints on
                // one line.
                if (text != null && text.toString().trim().length() > 0) {
                    texts.add(text.toString().trim().replace('\n', ' '));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(root, group.getChildAt(i), texts);
                }
            }
        }
    }
}
