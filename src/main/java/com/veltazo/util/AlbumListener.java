/*
 * Receives batches of added or removed albums, one album's update with its position, and a
 * completion signal.
 */
package com.veltazo.util;

import com.veltazo.model.ItemAlbum;

import java.util.List;

public interface AlbumListener {
    void onAlbumsAdded(List<ItemAlbum> albums);
    void onAlbumsRemoved(List<ItemAlbum> albums);
    void onAlbumUpdated(ItemAlbum album, int position);
    void onComplete();
}
