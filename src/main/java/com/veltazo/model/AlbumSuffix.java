/*
 * Maps each album-suffix option to a string resource and resolves an option's display title from
 * its position in declaration order. The static method hands off to the companion, which picks the
 * constant by index and reads its text from the given context.
 */
package com.veltazo.model;

import android.content.Context;

import com.veltazo.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum AlbumSuffix {
    NONE(R.string.save_to_album_suffix_none),
    PROJECT_NAME(R.string.save_to_album_suffix_project_name),
    DATE(R.string.save_to_album_suffix_date);

    public static final Companion Companion = new Companion(null);
    private final int resId;
    AlbumSuffix(int resId) {
        this.resId = resId;
    }

    public final int getResId() {
        return resId;
    }

    public static final String getTitleByIndex(Context context, int index) {
        return Companion.getTitleByIndex(context, index);
    }

    public static final class Companion {
        // Synthetic-style constructor; the marker argument is ignored.
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final String getTitleByIndex(Context context, int index) {
            Intrinsics.checkNotNullParameter(context, "context");

            // The index must fall in 0 to 2, one per constant in declaration order; any other
            // value makes the array access throw. For example, index 1 selects PROJECT_NAME and
            // returns its string.
            String string = context.getString(values()[index].getResId());
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(values()[index].resId)");
            return string;
        }
    }
}
