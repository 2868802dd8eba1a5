/*
 * Holds one entry used to build an export filename: the text shown, the text stored in
 * preferences, and whether it is active and editable. All four can be changed through setters
 * after construction.
 */
package com.veltazo.model;

public class ExportFilenameProperty {

    private String displayedText;
    private String preferencesText;
    private boolean isActive;
    private boolean isEditable;

    /**
     * The argument order differs from the field order: displayed text, active flag, preferences
     * text, then editable flag.
     */
    public ExportFilenameProperty(String displayedText, boolean isActive, String preferencesText,
                                  boolean isEditable) {
        this.displayedText = displayedText;
        this.isActive = isActive;
        this.preferencesText = preferencesText;
        this.isEditable = isEditable;
    }

    public String getDisplayedText() {
        return displayedText;
    }

    public String getPreferencesText() {
        return preferencesText;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setDisplayedText(String displayedText) {
        this.displayedText = displayedText;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public void setPreferencesText(String preferencesText) {
        this.preferencesText = preferencesText;
    }
}
