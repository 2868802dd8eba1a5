/*
 * Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth needs the Play services
 * app). The sign-in intent opens SignInActivity, which answers with the Google account kept on
 * this device; there is no network and no account chooser. The caller's activity result hands
 * that answer to GoogleSignIn.getSignedInAccountFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Opens SignInActivity, which answers with the device's Google account. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setClass(context, SignInActivity.class);
    }

    /** Nothing is kept signed in by the stand-in, so signing out only completes. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
