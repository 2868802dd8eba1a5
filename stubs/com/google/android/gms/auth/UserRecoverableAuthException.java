/*
 * Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth-base needs
 * the Play services app): an auth failure that an activity (its intent) can resolve.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
