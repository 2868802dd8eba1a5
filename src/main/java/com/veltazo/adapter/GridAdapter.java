/*
 * Shows the photos of one category as image cells, each with a checkbox overlay that is visible
 * only in selection mode. Each cell's holder keeps the bound Photo and a per-cell isCheck flag
 * that the owning list's click listener reads and flips. Images load through Glide; a failed load
 * is retried every 200 ms for as long as the cell still shows the same photo. checkedAll sets the
 * checked flag on every photo in one step and redraws.
 */
package com.veltazo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltazo.R;
import com.veltazo.model.Photo;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    private Context ctx;
    /**
     * Photos of this grid; getPhotos returns this same list, so the row-level selection code works
     * on the very objects shown here.
     */
    private ArrayList<Photo> array;
    private boolean isSelected = false;

    GridAdapter(Context ctx, ArrayList<Photo> array) {
        this.ctx = ctx;
        this.array = array;
    }

    public ArrayList<Photo> getPhotos() {
        return array;
    }

    /**
     * Flags or unflags every photo, then notifies so the checkbox images are redrawn from those
     * flags.
     */
    void checkedAll(boolean value) {
        for (Photo p : array) {
            p.setChecked(value);
        }
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.grid_item, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.photoImg = (ImageView) view.findViewById(R.id.grid_image);
            holder.checkImg = (ImageView) view.findViewById(R.id.grid_check);
            view.setTag(holder);
        }

        final Photo item = (Photo) getItem(position);
        if (item != null) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            // The checkbox image is always set from the photo's flag, even when hidden, so it is
            // already correct when selection mode turns on.
            holder.checkImg.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            holder.checkImg.setImageResource(item.isChecked() ? R.drawable.ic_check_box_on : R.drawable.ic_check_box_off);
            // The photo is stored before loading so a delayed retry can tell whether the cell has
            // since been recycled.
            holder.photo = item;
            loadImage(item, holder);
        }
        return view;
    }

    private void loadImage(final Photo item, final ViewHolder holder) {
        // The context is cast to Activity, and loading is skipped when that activity is finishing.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        Glide.with(ctx).load(item.getUrl().replaceAll("file://", "")).centerCrop().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object s, Target<Drawable> target, boolean b) {
                // Retry loading after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Retries only if the holder still shows this photo; a recycled cell drops
                        // the old retry.
                        if (holder.photo == item)
                            loadImage(item, holder);
                    }
                }, 200);
                // Returning false lets Glide carry on with its normal failure handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable glideDrawable, Object s, Target<Drawable> target, DataSource b, boolean b1) {
                return false;
            }
        })
                .placeholder(R.drawable.load_stumb)
                .into(holder.photoImg);
    }

    public boolean isSelected() {
        return isSelected;
    }

    void setSelected(boolean selected) {
        isSelected = selected;
    }

    static class ViewHolder {
        ImageView photoImg;
        Photo photo;
        ImageView checkImg;
        /**
         * Set and flipped only by the list adapter's item click listener; a new holder starts at
         * false.
         */
        boolean isCheck;
    }
}
