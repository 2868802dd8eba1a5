/*
 * Feeds the cloud folder list from one list that the adapter owns. Each row is bound with its
 * entry and the listener current at bind time, so a listener set after rows are bound reaches them
 * only once they are bound again.
 */
package filelist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.R;

import java.util.ArrayList;
import java.util.List;

import app.cloud.CloudFile;

/**
 * The entries of the cloud folder being browsed. setItems replaces the whole list.
 */
public class CloudFilesAdapter extends RecyclerView.Adapter<CloudFileViewHolder> {

    private final List<CloudFile> items = new ArrayList<>();
    private CloudFileViewHolder.Listener listener;

    public void setListener(CloudFileViewHolder.Listener listener) {
        this.listener = listener;
    }

    public void setItems(List<CloudFile> newItems) {
        items.clear();
        // Entries are copied into the adapter's own list, so later changes to newItems do not
        // show.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * This returns the adapter's own list, not a copy, so the next setItems also changes what a
     * caller holds.
     */
    public List<CloudFile> getItems() {
        return items;
    }

    @NonNull
    @Override
    public CloudFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout's root must be a TextView, because the holder casts it.
        return new CloudFileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cloud_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CloudFileViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
