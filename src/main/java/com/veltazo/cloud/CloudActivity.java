/*
 * Hosts a cloud file browser fragment, copying the storage choice, personal-drive flag and
 * originals flag from the launching intent into the fragment's arguments, and lets that fragment
 * handle back presses first.
 */
package com.veltazo.cloud;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltazo.R;
import com.veltazo.util.BackPressHandler;

import app.cloud.ui.CloudFilesFragment;

public class CloudActivity extends FragmentActivity {

    /**
     * Uses the same three keys as the intent extras and adds the fragment to the files container.
     */
    private void openFragment(int cloudStorageNeedToOpen,String isPersonalOneDrive, boolean isOriginalCloudOpened) {
        Bundle args=new Bundle();
        args.putInt("cloud_storage_needs_to_open_key",cloudStorageNeedToOpen);
        args.putString("onedrive_is_personal",isPersonalOneDrive);
        args.putBoolean("is_original_cloud_opened",isOriginalCloudOpened);
        Fragment fragment=new CloudFilesFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.filesContainer,fragment).commit();

    }

    @Override
    public void onBackPressed() {
        Fragment activeFragment=getSupportFragmentManager().findFragmentById(R.id.filesContainer);
        // The fragment in the container must implement BackPressHandler; only when it returns
        // false, or no fragment is present, does the default back handling run.
        if(activeFragment==null || !((BackPressHandler)activeFragment).onBackPressed()) {
            //Pass to default implementation for this activity
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        int cloudStorageNeedToOpen=CloudStorage.NONE.getValue();
        String isPersonalOneDriveStorage=null;
        boolean isOriginalCloudOpened=false;
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) {
            // A missing int extra reads as 0, which CloudStorage maps to NONE.
            cloudStorageNeedToOpen=bundle.getInt("cloud_storage_needs_to_open_key");
            isPersonalOneDriveStorage=bundle.getString("onedrive_is_personal");
            isOriginalCloudOpened=bundle.getBoolean("is_original_cloud_opened");
        }
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if(savedInstanceState==null) {
            openFragment(cloudStorageNeedToOpen,isPersonalOneDriveStorage,isOriginalCloudOpened);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
