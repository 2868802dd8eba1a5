/*
 * Stand-in for Google Sign-In's account screen (play-services-auth needs the Play services app):
 * the activity that answers GoogleSignInClient's sign-in intent. It signs in the Google account
 * kept on this device (the first one in AccountManager) with no chooser and no network, and
 * returns it; with no Google account on the device it returns RESULT_CANCELED, as when the user
 * backs out of the sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(GoogleSignIn.ACCOUNT_TYPE);
        if (accounts.length > 0) {
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, accounts[0].name));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
