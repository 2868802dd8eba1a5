package com.veltazo.model;

/**
 * One entry of the album list, a group header (ItemHeader) or a photo (ItemPhoto), with its own
 * checked state for selection.
 */
public abstract class ItemAlbum {

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
