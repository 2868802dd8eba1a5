package com.veltazo.base.view;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import kotlin.jvm.internal.Intrinsics;

/**
 * canSwipeDismissView returns false for every child view, so no child is ever accepted.
 */
public final class SnackBarNoSwipeBehavior extends BaseTransientBottomBar.Behavior {
    @Override
    public boolean canSwipeDismissView(View child) {
        Intrinsics.checkNotNullParameter(child, "child");
        return false;
    }
}
