/*
 * Hosts the photo album screen: on first creation it places an AlbumFragment in the container, and
 * it keeps a photo list that other code reads and replaces through PhotoListSource. Back presses
 * go to whichever fragment is shown before this activity falls back to opening the camera screen
 * and closing.
 */
package com.veltazo.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltazo.R;
import com.veltazo.camera.CameraActivity;
import com.veltazo.model.Photo;
import com.veltazo.util.BackPressHandler;

import java.util.ArrayList;
import java.util.List;

import app.export.AlbumFragment;
import app.export.PhotoListSource;

public class AlbumActivity extends FragmentActivity implements PhotoListSource {
    private AlbumFragment galleryFragment;
    private List<Photo> photos = new ArrayList<>();

    @Override
    public void setPhotos(List<? extends Photo> photos) {
        // Keeps the caller's list object itself, not a copy, so later changes to it show through
        // getPhotos.
        this.photos = (List<Photo>) photos;
    }

    @Override
    public List<Photo> getPhotos() {
        return photos;
    }

    @Override
    public void onBackPressed() {
        // The fragment shown in the container (the album, or the overlay editor over it) handles
        // back first; only when it declines does the camera screen start and this activity close.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(shown instanceof BackPressHandler) || !((BackPressHandler) shown).onBackPressed()) {
            startActivity(new Intent(this, CameraActivity.class));
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_album);
        // A recreated activity gets its fragment back from the fragment manager, so a new
        // AlbumFragment is added only when the container is empty; otherwise the reference is
        // re-read from the container.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            galleryFragment = new AlbumFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, galleryFragment)
                    .commit();
        } else {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof AlbumFragment) galleryFragment = (AlbumFragment) shown;
        }
    }
}
