package com.veltazo.base.view;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import uf.n_2;

/**
 * F returns false for every child view, so no child is ever accepted.
 */
public final class SnackBarNoSwipeBehavior extends BaseTransientBottomBar.Behavior {
    @Override
    public boolean F(View child) {
        n_2.e(child, "child");
        return false;
    }
}
