/*
 * Feeds a swipeable pager one PhotoFragment per photo from an in-memory list. Because
 * getItemPosition always reports POSITION_NONE, the pager rebuilds every page after
 * notifyDataSetChanged. addPhoto, setPhotos and clear only change the list, so callers must notify
 * the pager afterwards.
 */
package com.veltazo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.veltazo.fragment.PhotoFragment;
import com.veltazo.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragmentAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<Photo> mPhotos = new ArrayList<>();

    public PhotoFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        Photo photo = mPhotos.get(position);
        return PhotoFragment.newInstance(mContext, photo);
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @Override
    public int getItemPosition(Object item) {
        // Rebuilds every page on each notify instead of reusing existing fragments.
        return POSITION_NONE;
    }

    public void addPhoto(Photo photo) {
        if (mPhotos != null && photo != null) {
            mPhotos.add(photo);
        }
    }

    /**
     * A null list is ignored; otherwise the caller's list is kept by reference.
     */
    public void setPhotos(List<Photo> photos) {
        if (photos != null) {
            mPhotos = photos;
        }
    }

    public Photo getPhotoItem(int position) {
        // Returns null for positions at or past the end instead of throwing.
        return (position < mPhotos.size() ? mPhotos.get(position) : null);
    }

    public void clear() {
        mPhotos.clear();
    }
}
