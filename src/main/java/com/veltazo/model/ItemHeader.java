/*
 * An ItemAlbum entry that carries only a title, fixed at construction.
 */
package com.veltazo.model;

public class ItemHeader extends ItemAlbum {

    private String titleText;

    public ItemHeader(String titleText) {
        this.titleText = titleText;
    }

    public String getTitleText() {
        return titleText;
    }
}
