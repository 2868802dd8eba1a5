/*
 * Pages through a list of photos, building a new PhotoFragment for each page and giving it the
 * photo and this adapter. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged discards and rebuilds all pages. saveState returns null, so no page state
 * is kept. The page the pager last made primary is remembered so that refreshCurrent can reset its
 * zoom.
 */
package app.adapters;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veltazo.model.Photo;

import java.util.ArrayList;
import java.util.List;

import app.export.PhotoFragment;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    private List<Photo> photos = new ArrayList<>();
    private PhotoFragment currentFragment;

    private OnPhotosChangedListener listener;

    public PhotoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private PhotoFragment getCurrentFragment() {
        return this.currentFragment;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The pager calls this for the page now on screen; the cast expects every page object to be a
     * PhotoFragment.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            currentFragment = ((PhotoFragment)object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        Photo photo = photos.get(position);
        PhotoFragment photoFragment=new PhotoFragment();
        photoFragment.setPhoto(photo);
        photoFragment.setListener(this);
        return photoFragment;
    }

    public void notifyListener(){
        if(listener!=null)
            listener.onChanged();
    }

    public void setListener(OnPhotosChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the previous one kept; a non-null list is held as given, not
     * copied.
     */
    public void setPhotos(List<Photo> photos) {
        if (photos != null) {
            this.photos = photos;
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public void refreshCurrent(){
        if(currentFragment!=null){
            currentFragment.resetZoom();
        }
    }

    public interface OnPhotosChangedListener{
        void onChanged();
    }
}
