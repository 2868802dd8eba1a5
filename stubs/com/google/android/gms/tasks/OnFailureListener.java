/*
 * Stand-in for Google Play services tasks (com.google.android.gms.tasks; the served AAR needs the
 * Play services app, so this stand-in is used instead of it, never both).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
