/*
 * Hosts a PhotoDetailFragment in its container and, like AlbumActivity, keeps a photo list exposed
 * through PhotoListSource. Back goes to the shown fragment first; when that declines, the activity
 * finishes, setting result code 4269 unless it was opened for selection.
 */
package com.veltazo.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.veltazo.R;
import com.veltazo.model.Photo;
import com.veltazo.util.BackPressHandler;

import compat.BaseCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.export.PhotoDetailFragment;
import app.export.PhotoListSource;

public class PhotoProfileActivity extends BaseCompatActivity implements PhotoListSource {
    private List<Photo> photos = new ArrayList<>();

    @Override
    public void setPhotos(List<? extends Photo> photos) {
        // Stores the caller's list object itself rather than a copy.
        this.photos = (List<Photo>) photos;
    }

    @Override
    public List<Photo> getPhotos() {
        return photos;
    }

    @Override
    public void onBackPressed() {
        boolean isOpenedForSelection = getIntent().getBooleanExtra("open_profile_for_selection_key", false);

    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frg_profile_container);

        if (!(currentFragment instanceof BackPressHandler) || !((BackPressHandler) currentFragment).onBackPressed()) {
            if (!isOpenedForSelection) {
                setResult(4269);
            }

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frg_profile_container, new PhotoDetailFragment()).commit();
        }
    }
}
