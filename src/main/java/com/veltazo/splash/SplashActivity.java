/*
 * Gates app start on runtime permissions, then runs the settings migration and hands off to the
 * camera screen. While shouldCheckPermissions is true, each resume asks for any missing camera,
 * location and, up to Android 9, storage permissions. Once none are missing, runVersionMigration
 * builds a SettingsMigrator whose callback, proceedAfterConsent, connects billing and starts
 * CameraActivity when purchases have been fetched. On a permanent denial,
 * onRequestPermissionsResult clears the flag and shows a dialog that can finish, proceed,
 * re-request or open the app settings page.
 */
package com.veltazo.splash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import com.veltazo.R;
import com.veltazo.camera.CameraActivity;

import java.util.ArrayList;
import java.util.List;

import billing.BillingManager;
import kotlin.Unit;
import migration.SettingsMigrationListener;

public class SplashActivity extends Activity implements SettingsMigrationListener {
    private SharedPreferences prefs;
    /**
     * True makes onResume re-run the permission check. It is cleared after a permanent denial so
     * the rationale dialog is not followed by a new request, and set again when the settings page
     * is opened.
     */
    private boolean shouldCheckPermissions = true;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate for the AndroidX splash screen to replace the launch
        // theme.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);
        // The same preferences file is handed to SettingsMigrator, so the migration reads and
        // writes MY_SHARED_PREF.
        prefs = getSharedPreferences("MY_SHARED_PREF",
                Context.MODE_PRIVATE);
    }

    /**
     * The Unit return type lets this method reference serve as the Kotlin listener in
     * proceedAfterConsent. finish removes the splash screen from the back stack.
     */
    private Unit launchCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
        finish();
        return null;
    }

    /**
     * Negative-button handler. With camera (and storage where required) granted, the button reads
     * Proceed and continues to the migration; otherwise it reads Cancel and closes the given
     * activity.
     */
    private void finishIfPermissionDenied(boolean hasPermissions, Activity activity, DialogInterface dialogInterface, int i) {
        if(hasPermissions) {
            runVersionMigration();
        } else {
            activity.finish();
        }
    }

    /**
     * Stores the opt-out so later rationale checks skip the location dialog, then continues to the
     * migration.
     */
    private void onDontShowAgainClicked(DialogInterface dialogInterface, int i) {
        prefs.edit().putBoolean("should_show_location_explanation_dialog", false).apply();
        runVersionMigration();
    }

    /**
     * Each permission before the first one without a rationale is requested on its own with code
     * 9999. At that one the loop opens settings and stops, so later entries are not requested.
     */
    private void requestPermissionsAgain(String[] permissions, Activity activity, DialogInterface dialogInterface, int i) {

        for (String permission : permissions) {
            // if the user denied this time and selected the option do not ask again, open application settings where user has to enable the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                openAppSettings();
                break;
            } else {
                if (permission.equals(permission)) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 9999);
                }
            }
        }
    }

    /**
     * Tells the migrator the schema is at version 12 and which keys hold the version code and
     * schema version. It reports back through proceedAfterConsent on this activity.
     */
    private void runVersionMigration() {
        SettingsMigrator settingsMigrator = new SettingsMigrator(prefs,
                this,
                "app_version_code",
                12,
                "spVersion",
                this);
         settingsMigrator.runMigrations();
    }


    @Override
    public void proceedAfterConsent() {
        // The camera launch waits until the billing manager finishes fetching purchases; the
        // listener is attached before the connection starts.
        BillingManager billingManager = BillingManager.Companion.obtain(getApplicationContext());
        billingManager.setPurchaseFetchFinishedListener(this::launchCamera);
        billingManager.startConnection();
    }

    /**
     * Requests only the permissions currently denied, all together under code 9999, and goes
     * straight to the migration when none are missing. From Android 10 on, storage is not
     * requested.
     */
    public void requestMissingPermissions() {
        List<String> permissionsList = new ArrayList<>();
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        for (int i = 0; i < permissions.size(); i++) {
            if (ContextCompat.checkSelfPermission(this, permissions.get(i)) == PackageManager.PERMISSION_DENIED) {
                permissionsList.add(permissions.get(i));
            }
        }

        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    9999);
        } else {
            runVersionMigration();
        }
    }

    /**
     * Location is not part of granted. With core permissions granted, the dialog only explains
     * location; without them it asks to enable permissions and its negative button finishes the
     * activity. The dialog is skipped entirely when core permissions are granted and the user has
     * already opted out of the location explanation.
     */
    public void showPermissionRationale(final Activity activity, final String[] permissions) {
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            granted = granted &&  ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        // Defaults to true, so the dialog appears even with core permissions granted until the
        // user taps Don't show again.
        boolean explanationNotShown = prefs.getBoolean("should_show_location_explanation_dialog", true);

        if(granted && !explanationNotShown) {
            runVersionMigration();
            return;
        }
        int message = granted ? R.string.location_permissions : R.string.enable_permission;
        int button = granted ? R.string.proceed : R.string.cancel;
        final boolean hasPermissions = granted;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.requires_permission).setMessage(message);
        builder.setNegativeButton(button, (dialogInterface, i) -> finishIfPermissionDenied(hasPermissions, activity, dialogInterface, i));
        // Only the granted case offers the neutral opt-out button; both cases share the Settings
        // button wired to requestPermissionsAgain.
        if (granted) {
            builder.setNeutralButton(R.string.dont_show_again, (dialogInterface, i) -> onDontShowAgainClicked(dialogInterface, i));
            builder.setPositiveButton(R.string.settings, (dialogInterface, i) -> requestPermissionsAgain(permissions, activity, dialogInterface, i)).show();
        } else {
            builder.setPositiveButton(R.string.settings, (dialogInterface, i) -> requestPermissionsAgain(permissions, activity, dialogInterface, i)).show();
        }
    }
    /**
     * Sets shouldCheckPermissions so that, when the user returns from the settings page, the
     * resume re-runs requestMissingPermissions.
     */
    public void openAppSettings() {
        shouldCheckPermissions = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 9999);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // check whether all requested permissions were granted
        if (requestCode == 9999) {
            // An empty array means the request was interrupted, so nothing is decided here.
            if(permissions.length == 0) {
                return;
            }
            boolean allPermissionGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    break;
                }
            }
            if (!allPermissionGranted) {
                // A denied permission that can still show a rationale is left for the next resume
                // to re-ask. One without a rationale that is still not granted counts as denied
                // for good: it clears shouldCheckPermissions so onResume stops asking, and the
                // dialog takes over.
                boolean somePermissionsForeverDenied = false;
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (permission.equals(permissions)) {
                            ActivityCompat.requestPermissions(this, new String[]{permission}, 9999);
                        }
                        // user rejected the permission
                    } else {
                        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            // this permission is denied
                            shouldCheckPermissions = false;
                            somePermissionsForeverDenied = true;

                        }
                    }
                }
                if (somePermissionsForeverDenied) {
                    showPermissionRationale(this, permissions);
                }
            } else {
                // all permissions are granted
                if(!shouldCheckPermissions && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runVersionMigration();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume while the flag is set, so returning from the permission dialog or
        // the settings page repeats the check.
        if(shouldCheckPermissions) {requestMissingPermissions();}
    }

}
