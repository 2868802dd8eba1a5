package com.veltazo.util;

import org.apache.commons.io.FilenameUtils;

/**
 * File names that do not clash with names already in a folder.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /**
     * Puts the count before the extension: ("IMG_1.jpg", 2) gives "IMG_1-2.jpg", the numbering
     * the Dropbox upload uses too.
     */
    public static String getStringUnique(String name, int count) {
        String extension = FilenameUtils.getExtension(name);
        String base = FilenameUtils.removeExtension(name);
        return extension.isEmpty() ? base + "-" + count : base + "-" + count + "." + extension;
    }
}
