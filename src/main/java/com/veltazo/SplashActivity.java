/*
 * A launch screen that first resets stored camera settings when the stored preferences version is
 * older than SHARED_VERSION, then records the app's version code, and then makes sure the storage,
 * camera and both location permissions are granted before it opens CameraActivity and finishes.
 * The permission check runs from onResume while dialogIsOpen is true, so it runs again after the
 * user comes back from the system settings screen. Any denied permissions are requested together
 * under PICK_GET_PERMISSION. onRequestPermissionsResult then either goes on to the camera or, for
 * permissions that are still denied and have no rationale to show, opens a dialog that offers app
 * settings or leaving. All stored values live in the private "MY_SHARED_PREF" preferences file.
 */
package com.veltazo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltazo.camera.CameraActivity;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SplashActivity extends Activity {

    /**
     * A single request code is used both for the runtime permission request and for launching the
     * settings screen.
     */
    private final static int PICK_GET_PERMISSION = 9999;
    private SharedPreferences sharedPreferences;
    /**
     * Raising this value makes clearSharedPreferences drop the stored camera position and size
     * keys once, on the next launch, because it is compared with the stored "spVersion".
     */
    private static final int SHARED_VERSION = 10;
    /**
     * Starts true so the first onResume checks permissions. It is set false when the settings
     * dialog is about to appear, so onResume does not ask again while the dialog is up.
     * openApplicationSettings sets it back to true, so coming back from settings checks again.
     */
    private boolean dialogIsOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // This must be assigned before the two calls below, because both of them read and write
        // it.
        sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);

        // Runs before saveVersionCode. Both use apply, which writes to disk in the background but
        // updates the in-memory values at once.
        clearSharedPreferences(SHARED_VERSION);
        saveVersionCode();
    }

    /**
     * Stores the installed version code under "app_version_code" only when it is higher than the
     * stored value, which reads as 0 when absent. For example, stored 5 and installed 7 writes 7,
     * while stored 7 and installed 5 leaves 7 in place.
     */
    private void saveVersionCode() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionCode = pInfo.versionCode;
        int lastVersion = sharedPreferences.getInt("app_version_code", 0);
        if (lastVersion < versionCode) {
            sharedPreferences.edit().putInt("app_version_code", versionCode).apply();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate, so this check also runs on the very first launch.
        if (dialogIsOpen) {
            checkPermission();
        }
    }

    /**
     * Collects which of the four required permissions are currently denied and requests only
     * those. When none are denied, it opens CameraActivity and finishes, so pressing back does not
     * return to this screen.
     */
    public void checkPermission() {

        List<String> deniedPermissions = new ArrayList<>();
        List<String> requiredPermissions = new ArrayList<>();
        requiredPermissions.add(WRITE_EXTERNAL_STORAGE);
        requiredPermissions.add(CAMERA);
        requiredPermissions.add(ACCESS_COARSE_LOCATION);
        requiredPermissions.add(ACCESS_FINE_LOCATION);
        for (int i = 0; i < requiredPermissions.size(); i++) {
            if (ContextCompat.checkSelfPermission(SplashActivity.this, requiredPermissions.get(i)) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(requiredPermissions.get(i));
            }
        }

        if (!deniedPermissions.isEmpty()) {
            // The array is sized to the list, so toArray fills it without allocating a new one.
            String arrayPermission[] = new String[deniedPermissions.size()];
            arrayPermission = deniedPermissions.toArray(arrayPermission);
            ActivityCompat.requestPermissions(SplashActivity.this, arrayPermission, PICK_GET_PERMISSION);
        } else {
            startActivity(new Intent(SplashActivity.this, CameraActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode
            , @NonNull String[] permissions, @NonNull int[] grantResults) {
        // granted starts true, so an empty grantResults array falls through to the else branch,
        // where the length check then skips starting the camera.
        boolean granted = true;

        if (requestCode == PICK_GET_PERMISSION) {
            final Activity activity = this;
            // The platform delivers an empty permissions array when a request is interrupted;
            // nothing is done here, and a later onResume check can ask again.
            if (permissions.length == 0) {
                return;
            }
            if (grantResults.length > 0) {
                // Stops at the first result that is not granted.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            if (!granted) {
                boolean openDialog = false;
                // A permission that is still not granted and has no rationale to show, for example
                // one denied with "don't ask again", marks the dialog to be opened and clears
                // dialogIsOpen.
                for (String pr : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, pr)) {
                        if (pr.equals(permissions)) {
                            ActivityCompat.requestPermissions(activity, new String[]{pr}, PICK_GET_PERMISSION);
                        }
                    } else if (ActivityCompat.checkSelfPermission(activity, pr) != PackageManager.PERMISSION_GRANTED) {
                        openDialog = true;
                        dialogIsOpen = false;
                    }
                }
                // The dialog is shown at most once per result, even when several permissions
                // qualify.
                if (openDialog) {
                    onCreateAlertDialog(activity, permissions);
                }
            } else {
                // Reached only when every result was granted, and it also requires a non-empty
                // result array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, CameraActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one: cancel finishes the activity, and
     * settings walks through the requested permissions.
     */
    public void onCreateAlertDialog(final Activity activity, final String [] permissions) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.requires_permission)
                .setMessage(R.string.enable_permission);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // At the first permission that has no rationale to show, it opens app settings and
                // stops. Permissions before that point are requested again one at a time.
                for (String pr : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, pr)) {
                        openApplicationSettings();
                        return;
                    }
                    if (pr.equals(pr)) {
                        ActivityCompat.requestPermissions(activity, new String[]{pr}, PICK_GET_PERMISSION);
                    }
                }
            }
        });
        builder.show();

    }

    /**
     * Setting dialogIsOpen makes the onResume that runs after coming back from settings call
     * checkPermission again. The "package:" URI opens the details screen for this app's own
     * package.
     */
    public void openApplicationSettings() {
        dialogIsOpen = true;
        Intent appSettingsIntent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, PICK_GET_PERMISSION);
    }


    /**
     * Compares the stored "spVersion", read as 0 when absent, with the argument. When the stored
     * value is older, it removes each camera position and picture size key and then writes
     * SHARED_VERSION, which onCreate also passes in. For example, a first install has 0 < 10, so
     * the keys are removed and spVersion becomes 10, and later launches skip this.
     */
    protected void clearSharedPreferences(int droidampVersion) {
        // remove saved camera settings
        int oldDroidampVersion = sharedPreferences.getInt("spVersion", 0);
        if (oldDroidampVersion < droidampVersion) {
            sharedPreferences.edit().remove("camera_position_mode").apply();
            sharedPreferences.edit().remove("pictureSizeWidth").apply();
            sharedPreferences.edit().remove("pictureSizeHeight").apply();
            sharedPreferences.edit().remove("pictureSizeWidthBackCamera").apply();
            sharedPreferences.edit().remove("pictureSizeHeightBackCamera").apply();
            sharedPreferences.edit().remove("cameraPictureSizesListBackCamera").apply();
            sharedPreferences.edit().remove("pictureSizeWidthFrontCamera").apply();
            sharedPreferences.edit().remove("pictureSizeHeightFrontCamera").apply();
            sharedPreferences.edit().remove("cameraPictureSizesListFrontCamera").apply();
            sharedPreferences.edit().remove("isCameraPicSizeNeedsUpdate").apply();
            sharedPreferences.edit().putInt("spVersion", SHARED_VERSION).apply();
        }
    }
}
