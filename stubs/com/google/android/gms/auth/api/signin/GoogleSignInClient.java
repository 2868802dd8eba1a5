/*
 * Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth needs the Play services
 * app). The sign-in intent names the Google account kept on this device (the first one in
 * AccountManager); there is no network and no account chooser. The caller's activity result
 * hands that intent back to GoogleSignIn.getSignedInAccountFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleSignIn.ACCOUNT_TYPE);
        if (accounts.length > 0) {
            intent.putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, accounts[0].name);
        }
        return intent;
    }

    /** Nothing is kept signed in by the stand-in, so signing out only completes. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
