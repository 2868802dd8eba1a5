/*
 * Shows photos in a grid, loading a thumbnail for each cell on a background task and keeping
 * decoded bitmaps in a memory cache keyed by photo URL. getView uses the cached bitmap when there
 * is one; otherwise it puts a gray AsyncDrawable on the ImageView that points weakly back to a new
 * BitmapLoader. When the loader finishes it draws and caches the bitmap only if that same loader
 * is still attached to the view, which keeps results from reaching recycled cells.
 */
package com.veltazo.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltazo.R;
import com.veltazo.model.Photo;
import com.veltazo.util.ImageUtil;
import com.veltazo.util.PhotoCache;

import java.lang.ref.WeakReference;

public class PhotoGridAdapter extends ArrayAdapter<Photo> {

    /**
     * Maximum thumbnail size handed to the decoder for each cell.
     */
    private static final int MAX_ALBUM_THUMB_WIDTH = 120;
    private static final int MAX_ALBUM_THUMB_HEIGHT = 120;
    private PhotoCache mThumbnailCache;
    private LayoutInflater mInflater;
    private Context mContext;

    public PhotoGridAdapter(Context context) {
        super(context, 0);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cache size scales with the memory class; with a class of 64 this gives 1024 * 104 *
        // 64 / 8 = 851968.
        int memClass = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Thumbnail cache size derived from the app's memory class.
        final int cacheSize = 1024 * 104 * memClass / 8;
        mThumbnailCache = new PhotoCache(cacheSize);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Photo photo = getItem(position);
        FrameLayout photoLayout;
        if (convertView != null) {
            photoLayout = (FrameLayout) convertView;
        } else {
            photoLayout = (FrameLayout) mInflater.inflate(R.layout.photo, parent, false);
        }

        ImageView photoImage = (ImageView) photoLayout.findViewById(R.id.photo);

        // A cache hit is shown at once with no background work.
        Bitmap thumbnailBitmap = mThumbnailCache.get(photo.getUrl());

        if (thumbnailBitmap != null) {
            photoImage.setImageBitmap(thumbnailBitmap);
        } else {
            loadBitmap(photoImage, photo);
        }

        return photoLayout;
    }

    /**
     * The placeholder goes on before the task starts, so when the task finishes it can find itself
     * through the view's drawable.
     */
    private void loadBitmap(ImageView imageView, Photo photo) {
        BitmapLoader loader = new BitmapLoader(imageView);
        imageView.setImageDrawable(new AsyncDrawable(
                mContext.getResources(), null, loader));
        loader.execute(photo.getUrl());
    }


    /**
     * Returns false when the loader on this view has an image path equal to the position's string;
     * otherwise it cancels any attached loader and returns true.
     */
    public static boolean cancelPotentialWork(int position, ImageView imageView) {
        BitmapLoader bitmapLoader = getBitmapLoaderTask(imageView);
        if (bitmapLoader != null) {
            if (String.valueOf(position).equals(bitmapLoader.imgPath)) {
                return false;
            }
            bitmapLoader.cancel(true);
        }
        return true;
    }

    /**
     * Returns the loader tied to the view's current drawable, or null if the view is null, shows
     * something else, or the loader has been collected.
     */
    private static BitmapLoader getBitmapLoaderTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }


    /**
     * Asynchronously loads album thumbnail bitmap
     */
    class BitmapLoader extends AsyncTask<String, Void, Bitmap> {
        private String imgPath;
        /**
         * A weak reference, so a pending load does not keep a discarded view in memory.
         */
        private final WeakReference<ImageView> imageViewReference;

        public BitmapLoader(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        protected Bitmap doInBackground(String... path) {
            // The path is saved so onPostExecute can use it as the cache key.
            imgPath = path[0];
            return ImageUtil.getAlbumThumbnail(getContext(), imgPath, MAX_ALBUM_THUMB_WIDTH,
                    MAX_ALBUM_THUMB_HEIGHT);
        }

        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result, so nothing is drawn or cached.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapLoader bitmapWorkerTask =
                        getBitmapLoaderTask(imageView);
                // Only draws and caches when this task is still the one linked to the view, so a
                // recycled cell keeps its newer request.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    mThumbnailCache.put(imgPath, bitmap);
                }
            }
        }
    }

    /**
     * Gray placeholder whose only job is to link an ImageView to its pending loader; the resources
     * and bitmap arguments are not read.
     */
    static class AsyncDrawable extends ColorDrawable {
        private final WeakReference<BitmapLoader> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapLoader bitmapWorkerTask) {
            super(Color.GRAY);
            bitmapWorkerTaskReference =
                    new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapLoader getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }


    }
}
