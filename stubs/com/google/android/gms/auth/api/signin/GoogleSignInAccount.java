/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth needs the Play services
 * app): the signed-in account, a Google account kept on this device.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public final class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public Account getAccount() {
        return new Account(email, GoogleSignIn.ACCOUNT_TYPE);
    }

    public String getEmail() {
        return email;
    }
}
