package filelist;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.CloudFile;

/**
 * One row of the cloud folder list: the entry's name. A click on a folder opens it; a click on
 * any other entry is reported as an error.
 */
public class CloudFileViewHolder extends RecyclerView.ViewHolder {

    public interface Listener {
        void onFolderOpened(@NonNull CloudFile item);

        void onError(CloudFile item);
    }

    private final TextView name;

    public CloudFileViewHolder(@NonNull View itemView) {
        super(itemView);
        name = (TextView) itemView;
    }

    public void bind(CloudFile item, Listener listener) {
        name.setText(item.getName());
        itemView.setOnClickListener(v -> {
            if (listener == null) return;
            if (item.getKind() == CloudFile.FileKind.FOLDER) {
                listener.onFolderOpened(item);
            } else {
                listener.onError(item);
            }
        });
    }
}
