package com.veltazo.util;

import com.veltazo.model.ItemPhoto;

import java.util.List;

/** Receives the album's photo items once a sort has finished. */
public interface PhotoListListener {
    void onPhotosLoaded(List<ItemPhoto> photos);
}
