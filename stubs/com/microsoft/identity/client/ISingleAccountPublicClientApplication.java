/*
 * Stand-in for MSAL (com.microsoft.identity.client, not served here): an application with at most one signed-in account.
 */
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {
    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    void acquireTokenSilentAsync(String[] scopes, String authority, SilentAuthenticationCallback callback);

    void signOut(SignOutCallback callback);

    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }
}
