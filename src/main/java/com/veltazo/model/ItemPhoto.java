/*
 * An ItemAlbum entry wrapping one Photo, plus two flags that mark whether its original and stamped
 * versions are uploading. Both flags start false and change only through the setters, while the
 * photo is fixed.
 */
package com.veltazo.model;

public class ItemPhoto extends ItemAlbum {

    private Photo photo;
    private boolean isOriginalPhotoUploading;
    private boolean isStampedPhotoUploading;

    public ItemPhoto(Photo photo) {
        this.photo = photo;
    }

    public Photo getPhoto() {
        return photo;
    }

    public boolean isOriginalPhotoUploading() {
        return isOriginalPhotoUploading;
    }

    public boolean isStampedPhotoUploading() {
        return isStampedPhotoUploading;
    }

    public void setOriginalPhotoUploading(boolean originalPhotoUploading) {
        isOriginalPhotoUploading = originalPhotoUploading;
    }

    public void setStampedPhotoUploading(boolean stampedPhotoUploading) {
        isStampedPhotoUploading = stampedPhotoUploading;
    }
}
