/*
 * Shows an album as one RecyclerView list of header rows and photo rows, where each header owns
 * the photo rows that follow it up to the next header. Rows bind through two holder classes that
 * call back into the adapter. The adapter keeps the check state on the items themselves and
 * mirrors it in a set of adapter positions. A long press on a photo starts selection through the
 * listener. In selection mode, taps toggle single photos or whole groups, and after each photo
 * toggle the group header's check is recomputed from its photos. The selected photos can be read,
 * preset from outside, restored from saved positions or deleted.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.PhotoUtils;

import app.upload.UploadError;

import com.bumptech.glide.Glide;
import com.veltazo.R;
import com.veltazo.model.ItemAlbum;
import com.veltazo.model.ItemHeader;
import com.veltazo.model.ItemPhoto;
import com.veltazo.model.Photo;
import com.veltazo.util.Utils;
import com.veltazo.util.ImageUtil;
import com.veltazo.util.SingletonSortedList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.bumptech.glide.load.MultiTransformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat row list. The group scans below assume each header is directly followed by its photo
     * rows; updateHeaderCheck ends a group at the first row that is not a photo.
     */
    private final List<ItemAlbum> items = new ArrayList<>();
    /**
     * Reused buffer of selected photos. getSelectedPhotos refills and returns this same list, and
     * deleteSelected hands its current contents to the shared sorted list.
     */
    private final List<Photo> photos = new ArrayList<>();
    private final Context context;
    /**
     * Adapter indices of checked rows, kept in step by setItemChecked. It can also hold header
     * indices, so its size is not the photo count; getCheckedCount counts photo rows instead.
     */
    private HashSet<Integer> selectedPositions = new HashSet<>();
    private boolean selectionMode = false;

    /**
     * onSelectionCountChanged always receives the result of getCheckedCount, which is the number
     * of checked photo rows, never header rows.
     */
    public interface AlbumListener {
        void onPhotoClicked(int photoId);
        void onSelectionCountChanged(int selectedPhotoCount);
        void onSelectionStarted();
        void onGroupSelected();
    }

    private AlbumListener listener;

    /**
     * The position captured in bind is the header's adapter index, and it serves as the start of
     * the header's group.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView checkView;
        private final TextView mapButton;
        private ItemHeader header;

        private HeaderHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.albumItemHeaderTitle);
            this.checkView = (ImageView) v.findViewById(R.id.albumItemHeaderCheck);
            this.mapButton = (TextView) v.findViewById(R.id.multiPhotoMapBtn);
        }

        private void bind(ItemHeader header, int position) {
            this.header = header;
            titleView.setText(header.getTitleText());

            // The group button shows only outside selection mode, and the check box shows only
            // inside it.
            mapButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);

            if (!Utils.hasAccess(context)) {
                mapButton.setTextColor(context.getResources().getColor(R.color.disable_color));
            }

            mapButton.setOnClickListener(v -> onSelectGroupClick(position, v));

            // INVISIBLE, unlike GONE, keeps the check box's layout space while selection mode is
            // off.
            checkView.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
            checkView.setImageDrawable(this.header.isChecked()
                    ? ContextCompat.getDrawable(context, R.drawable.ic_check_box_on)
                    : ContextCompat.getDrawable(context, R.drawable.ic_check_box_off));

            checkView.setOnClickListener(v -> onCheckClick(position, v));
        }

        private void onSelectGroupClick(int position, View v) {
            selectGroup(position);
        }

        /**
         * Toggles the header and applies the same state to every row after it up to the next
         * header. setGroupChecked ends with notifyDataSetChanged, so the header and its photos
         * rebind. Example: with rows H0, P1, P2, H3 and nothing else checked, checking H0 puts 0,
         * 1 and 2 into selectedPositions and reports a count of 2.
         */
        private void onCheckClick(int position, View v) {
            if (selectionMode) {
                this.header.setChecked(!this.header.isChecked());
                setItemChecked(position, this.header.isChecked());
                setGroupChecked(position, this.header.isChecked());
                if (listener != null) {
                    listener.onSelectionCountChanged(getCheckedCount());
                }
            }
        }
    }

    /**
     * position is the adapter index from the last bind; the click handlers use it to update
     * selectedPositions and the group header.
     */
    private class PhotoHolder extends RecyclerView.ViewHolder {
        private final ImageView photoView;
        private final ImageView gpsView;
        private final ImageView checkedView;
        private final View selectedBackground;

        private ItemPhoto item;
        private int position;

        private final ImageView originalUploadingView;
        private final ImageView stampedUploadingView;
        private final ImageView originalStatusView;
        private final ImageView stampedStatusView;

        private PhotoHolder(View v) {
            super(v);
            this.photoView = (ImageView) v.findViewById(R.id.albumItemPhoto);
            this.checkedView = (ImageView) v.findViewById(R.id.albumItemChecked);
            this.gpsView = (ImageView) v.findViewById(R.id.gpsLockedIndicator);
            this.selectedBackground = v.findViewById(R.id.viewBgItemPhotoSelected);
            this.originalUploadingView = (ImageView) v.findViewById(R.id.ivOriginalUploading);
            this.stampedUploadingView = (ImageView) v.findViewById(R.id.ivStampedUploading);
            this.originalStatusView = (ImageView) v.findViewById(R.id.ivOriginalPhotoStatus);
            this.stampedStatusView = (ImageView) v.findViewById(R.id.ivStampedPhotoStatus);
        }

        private void bind(ItemPhoto item, int position) {
            this.position = position;
            this.item = item;
            // Upload icons are refreshed on every bind, before the check state is drawn.
            updateUploadStatus();
            checkedView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            checkedView.setImageDrawable(this.item.isChecked()
                    ? ContextCompat.getDrawable(context, R.drawable.ic_check_box_on)
                    : ContextCompat.getDrawable(context, R.drawable.ic_check_box_off));

            gpsView.setVisibility(item.getPhoto().getIsGpsLocked() ? View.VISIBLE : View.GONE);
            selectedBackground.setVisibility(this.item.isChecked() ? View.VISIBLE : View.INVISIBLE);

            // When ImageUtil reports the context as inactive, bind stops here, before the image
            // load and before the click listeners are set.
            if (!ImageUtil.isContextActive(context)) return;

            // Glide shows the placeholder, then a thumbnail at 40 percent size, and decodes at
            // most 300 by 300 pixels. It caches both source and transformed results on disk, then
            // center-crops and rounds the corners with a 10 pixel radius.
            Glide
                    .with(context)
                    .load(PhotoUtils.getPhotoPath(this.item.getPhoto()))
                    .placeholder(R.drawable.load_stumb)
                    .thumbnail(0.4f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300,300)
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(10)))
                    .into(photoView);

            photoView.setOnClickListener(this::onPhotoClick);
            photoView.setOnLongClickListener(this::onPhotoLongClick);
        }

        private void hideUploadIcons() {
            originalStatusView.setVisibility(View.GONE);
            originalUploadingView.setVisibility(View.GONE);
            stampedStatusView.setVisibility(View.GONE);
            stampedUploadingView.setVisibility(View.GONE);
        }

        /**
         * In selection mode, toggles this photo, recomputes the group header and redraws this
         * row's own check box and background directly instead of notifying the row. Outside
         * selection mode, it only reports the photo id.
         */
        private void onPhotoClick(View v) {
            if (selectionMode) {
                this.item.setChecked(!this.item.isChecked());
                setItemChecked(position, this.item.isChecked());
                updateHeaderCheck(position);
                checkedView.setImageDrawable(this.item.isChecked()
                        ? ContextCompat.getDrawable(context, R.drawable.ic_check_box_on)
                        : ContextCompat.getDrawable(context, R.drawable.ic_check_box_off));
                selectedBackground.setVisibility(this.item.isChecked() ? View.VISIBLE : View.INVISIBLE);
                if (listener != null) {
                    listener.onSelectionCountChanged(getCheckedCount());
                }
            } else if (listener != null) {
                listener.onPhotoClicked(this.item.getPhoto().getId());
            }

        }

        /**
         * Works only outside selection mode with a listener set. The listener hears
         * onSelectionStarted before the photo is toggled. Returning true consumes the long press,
         * so no click follows it.
         */
        private boolean onPhotoLongClick(View v) {
            if (listener != null && !selectionMode) {
                listener.onSelectionStarted();
                this.item.setChecked(!this.item.isChecked());
                setItemChecked(position, this.item.isChecked());
                updateHeaderCheck(position);
                if (listener != null) {
                    listener.onSelectionCountChanged(getCheckedCount());
                }
            }
            return true;
        }

        /**
         * All four icons are hidden first because holders are recycled. For each version, a
         * finished upload wins over one in progress, which wins over a recorded error other than
         * UploadError.NONE; with none of these, no icon shows.
         */
        private void updateUploadStatus() {
            hideUploadIcons();

            // ✅ Original photo
            if (item.getPhoto().isOriginalPhotoUploaded()) {
                originalStatusView.setVisibility(View.VISIBLE);
                originalStatusView.setImageResource(R.drawable.ic_cloud_white_success);

            } else if (item.isOriginalPhotoUploading()) {
                originalUploadingView.setVisibility(View.VISIBLE);
                // clearAnimation drops any fade left from an earlier bind before the fade starts
                // again.
                originalUploadingView.clearAnimation();
                originalUploadingView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_it_fade_out));

            } else if (item.getPhoto().getOriginalPhotoUploadingError() != UploadError.NONE) {
                originalStatusView.setVisibility(View.VISIBLE);
                originalStatusView.setImageResource(R.drawable.ic_cloud_red_error);
            }

            // ✅ Stamped photo
            if (item.getPhoto().isStampedPhotoUploaded()) {
                stampedStatusView.setVisibility(View.VISIBLE);
                stampedStatusView.setImageResource(R.drawable.ic_cloud_white_filled_success);

            } else if (item.isStampedPhotoUploading()) {
                stampedUploadingView.setVisibility(View.VISIBLE);
                stampedUploadingView.clearAnimation();
                stampedUploadingView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_it_fade_out));

            } else if (item.getPhoto().getStampedPhotoUploadingError() != UploadError.NONE) {
                stampedStatusView.setVisibility(View.VISIBLE);
                stampedStatusView.setImageResource(R.drawable.ic_cloud_red_filled_error);
            }
        }
    }

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given rows into the adapter's own list and redraws everything; selectedPositions
     * and photos are left as they are.
     */
    public void setItems(List<ItemAlbum> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(AlbumListener listener) {
        this.listener = listener;
    }

    /**
     * Turning the mode off unchecks the items at selectedPositions but keeps the indices in the
     * set. Every row then rebinds, so the check boxes and group buttons switch visibility.
     */
    public void setSelectionMode(boolean value) {
        this.selectionMode = value;
        if (!value)
            for (int position : selectedPositions) {
                this.items.get(position).setChecked(false);
            }
        notifyDataSetChanged();
    }

    /**
     * Copies the photos and maps each one to its row index by id, skipping photos that are not in
     * the list. Then it makes exactly those photo rows checked. A null list changes nothing.
     */
    public void setSelectedPhotos(List<Photo> photos) {
        if (photos == null) return;
        this.photos.clear();
        this.photos.addAll(photos);

        List<Integer> indexes = new ArrayList<>();
        for (Photo p : photos) {
            int idx = indexOfPhoto(p);
            if (idx >= 0) {
                indexes.add(idx);
            }
        }
        applySelection(indexes);
    }

    /**
     * Linear search by photo id over photo rows only; it returns the first match, or -1 if there
     * is none.
     */
    private int indexOfPhoto(Photo photo) {
        for (int i = 0; i < items.size(); i++) {
            ItemAlbum item = items.get(i);
            if (item instanceof ItemPhoto) {
                ItemPhoto ip = (ItemPhoto) item;
                if (ip.getPhoto().getId().equals(photo.getId())) return i;
            }
        }
        return -1;
    }

    /**
     * Visits every photo row but only touches rows whose state differs, notifying each such row
     * and recomputing its header. Example: with indexes [1] and both P1 and P2 checked, P1 stays
     * checked, while P2 is unchecked and removed from selectedPositions.
     */
    private void applySelection(List<Integer> photoIndexes) {
        for (int i = 0; i < items.size(); i++) {
            if (!(items.get(i) instanceof ItemPhoto)) continue;
            boolean shouldBeChecked = photoIndexes.contains(i);
            if (items.get(i).isChecked() != shouldBeChecked) {
                setItemChecked(i, shouldBeChecked);
                notifyItemChanged(i);
                updateHeaderCheck(i);
            }
        }
    }

    /**
     * Returns the live set, not a copy, so the caller sees later changes and its own edits reach
     * the adapter.
     */
    public HashSet<Integer> getSelectedPositions() {
        return this.selectedPositions;
    }

    /**
     * Rebuilds the shared photos list from selectedPositions, skipping header indices, and returns
     * that same list. A later call or deleteSelected therefore clears what the caller holds. The
     * order follows HashSet iteration, not row order.
     */
    public synchronized List<Photo> getSelectedPhotos() {
        photos.clear();
        for (int pos : selectedPositions) {
            ItemAlbum item = items.get(pos);
            if (item instanceof ItemPhoto) {
                photos.add(((ItemPhoto) item).getPhoto());
            }
        }
        return photos;
    }

    public boolean hasCheckedPhotos() {
        return getCheckedCount() > 0;
    }

    /**
     * Can be true while no photo is checked, because header indices also land in the set.
     */
    public boolean hasSelectedPositions() {
        return this.selectedPositions != null && this.selectedPositions.size() > 0;
    }

    /**
     * Removes this.photos from the shared sorted list, so photos must be filled first by
     * getSelectedPhotos, setSelectedPhotos or restoreSelection. Rows are collected before removal
     * because removing by index would shift later positions. removeAll then drops them, including
     * any header whose index is in the set.
     */
    public void deleteSelected() {
        SingletonSortedList.Companion.getInstance().removePhotos(this.photos);

        ArrayList<ItemAlbum> deleteItems = new ArrayList<>();
        for (int pos : selectedPositions) {
            deleteItems.add(items.get(pos));
        }

        items.removeAll(deleteItems);
        selectedPositions.clear();
        photos.clear();
        // selectedPositions is already empty here, so this only leaves selection mode and redraws;
        // it unchecks nothing.
        setSelectionMode(false);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionCountChanged(getCheckedCount());
        }
    }

    /**
     * Re-enters selection mode from saved indices and keeps the given set itself as
     * selectedPositions. Each index must still be valid in items. Photos are appended without
     * clearing the list first. A null or empty set is ignored.
     */
    public void restoreSelection(HashSet<Integer> positions) {
        if (positions != null && positions.size() > 0) {
            this.selectionMode = true;
            this.selectedPositions = positions;
            for (int pos : positions) {
                items.get(pos).setChecked(true);
                ItemAlbum item = items.get(pos);
                if (item instanceof ItemPhoto) {
                    this.photos.add(((ItemPhoto) item).getPhoto());
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Checks the photos after the header and records them for the listener, then unchecks and
     * forgets them again, so neither the next group nor a later selection keeps them. It notifies
     * no rows and leaves the header unchecked. The listener must be set, since it is called
     * without a null check.
     */
    private void selectGroup(int position) {
        for (int i = position + 1; i < items.size(); i++) {
            if (items.get(i) instanceof ItemHeader) break;
            selectedPositions.add(i);
            items.get(i).setChecked(true);
        }
        listener.onGroupSelected();
        for (int i : selectedPositions) items.get(i).setChecked(false);
        selectedPositions.clear();
    }

    /**
     * Finds the nearest header at or above position, or uses index 0 if there is none, then scans
     * the photo rows after it up to the first non-photo row. If all of them are checked, the
     * header is checked and its index added to selectedPositions; otherwise a checked header is
     * unchecked. Example: for rows H0, P1, P2, H3 with P1 checked, checking P2 checks H0.
     */
    private void updateHeaderCheck(int position) {
        int headerPosition = 0;
        for (int i = position; i >= 0; i--) {
            if (items.get(i) instanceof ItemHeader) {
                headerPosition = i;
                break;
            }
        }

        boolean allSelected = true;
        for (int i = headerPosition + 1; i < items.size(); i++) {
            if (!(items.get(i) instanceof ItemPhoto)) break;
            if (!items.get(i).isChecked()) {
                allSelected = false;
            }
        }

        if (allSelected) {
            items.get(headerPosition).setChecked(true);
            selectedPositions.add(headerPosition);
            notifyItemChanged(headerPosition);
        } else if (items.get(headerPosition).isChecked()) {
            setItemChecked(headerPosition, false);
            notifyItemChanged(headerPosition);
        }
    }

    /**
     * Counts checked photo rows only; checked headers are ignored.
     */
    public int getCheckedCount() {
        int count = 0;
        for (ItemAlbum item : items) {
            if (item instanceof ItemPhoto) {
                if (item.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Keeps the item's flag and selectedPositions in step. The int is boxed for HashSet.remove,
     * which removes by value.
     */
    private void setItemChecked(int position, boolean isSelected) {
        items.get(position).setChecked(isSelected);
        if (isSelected) {
            selectedPositions.add(position);
        } else {
            selectedPositions.remove(position);
        }
    }

    /**
     * Applies the state to every row after startPosition until the next header or the end of the
     * list. Example: starting from 0 over H0, P1, P2, H3, it sets rows 1 and 2, then stops at 3.
     */
    private void setGroupChecked(int startPosition, boolean isSelected) {
        int position = startPosition;
        while (position + 1 < items.size()) {
            if (items.get(position + 1) instanceof ItemHeader) break;
            setItemChecked(position + 1, isSelected);
            position++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 1 marks headers and type 2 marks photos. onCreateViewHolder inflates the header layout
     * only for 1 and the photo layout for any other type.
     */
    @Override
    public int getItemViewType(int position) {
        ItemAlbum item = items.get(position);
        if (item instanceof ItemPhoto) {
            return 2;
        } else if (item instanceof ItemHeader) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows that are neither a header nor a photo are left unbound.
        ItemAlbum item = items.get(position);
        if (item instanceof ItemHeader) {
            ((HeaderHolder) holder).bind((ItemHeader) item, position);
        } else if (item instanceof ItemPhoto) {
            ((PhotoHolder) holder).bind((ItemPhoto) item, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_album_list_header, parent, false);
            return new HeaderHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list_photo, parent, false);
        return new PhotoHolder(v);
    }

    /**
     * Replaces the row only when position is below the current size, but notifies that position
     * either way.
     */
    public void replaceItem(ItemAlbum item, int position) {
        if (position < this.items.size()) {
            this.items.set(position, item);
        }
        notifyItemChanged(position);
    }
}
