/*
 * Stand-in for MSAL (com.microsoft.identity.client, not served here): the outcome of a silent sign-in.
 */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface SilentAuthenticationCallback {
    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);
}
