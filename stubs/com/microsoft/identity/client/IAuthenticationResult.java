/*
 * Stand-in for MSAL (com.microsoft.identity.client, not served here): a token and the account it is for.
 */
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();
}
