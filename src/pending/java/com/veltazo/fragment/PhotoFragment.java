/*
 * Shows one photo full screen, given only its database id. newInstance stores that id in the
 * arguments, and onCreateView looks the Photo up again and has Glide load its file into the image
 * view. The lookup and load are posted to run after the layout is created, and a failed lookup is
 * printed instead of crashing.
 */
package com.veltazo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.veltazo.R;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;

import java.sql.SQLException;

/**
 * Fragment which shows photo in fullscreen
 */

public class PhotoFragment extends Fragment {


    private ImageView mPhotoView;

    private Bitmap bitmap = null;
    private static final String TAG = PhotoFragment.class.getCanonicalName();

    public static PhotoFragment newInstance(Context context, Photo photo) {
        PhotoFragment photoFragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putInt("photo_id", photo.getId());
        photoFragment.setArguments(args);
        return photoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.fragment_photo, container, false);
        mPhotoView = (ImageView) rl.findViewById(R.id.photo);
        // Runs after the view is returned and attached, so getActivity is available for Glide.
        rl.post(new Runnable() {
            @Override
            public void run() {

                try {
                    Photo photo = HelperFactory.getHelper().getPhotoDao().queryForId(getArguments().getInt("photo_id"));
                    String url = photo.getUrl().replaceAll("file://", "");
                    Glide.with(getActivity())
                            .load(url)
                            .override(1000, 1000)
                            .into(mPhotoView);
                } catch (SQLException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        return rl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            Log.v(TAG, "Bitmap recycled");
            bitmap.recycle();
            bitmap = null;
        }
    }
}
