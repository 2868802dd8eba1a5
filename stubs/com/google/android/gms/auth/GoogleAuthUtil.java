/*
 * Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base needs the Play
 * services app), as the served Google API client's GoogleAccountCredential calls it. It issues
 * local access tokens, with no network, for Google accounts kept on this device
 * (AccountManager): one token per account and scope until it is cleared.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new HashMap<>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new IllegalArgumentException("Account name cannot be empty");
        }
        boolean onDevice = false;
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            onDevice |= account.name.equals(accountName);
        }
        if (!onDevice) {
            throw new GoogleAuthException("BadUsername");
        }
        synchronized (TOKENS) {
            String key = accountName + "\n" + scope;
            String token = TOKENS.get(key);
            if (token == null) {
                token = "local-" + UUID.randomUUID();
                TOKENS.put(key, token);
            }
            return token;
        }
    }

    public static void clearToken(Context context, String token) {
        synchronized (TOKENS) {
            for (Iterator<String> it = TOKENS.values().iterator(); it.hasNext(); ) {
                if (it.next().equals(token)) {
                    it.remove();
                }
            }
        }
    }
}
