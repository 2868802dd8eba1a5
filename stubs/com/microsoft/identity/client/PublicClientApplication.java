/*
 * Stand-in for MSAL (com.microsoft.identity.client, not served here): it signs a local account in,
 * with no network and no browser. The configuration resource must hold JSON with a client_id.
 * The signed-in account is kept in the app's private preferences ("msal_stand_in"); each token
 * asked for is a new local value, which only the local Graph stand-in server takes.
 * Callbacks arrive on the main thread, as with the real library.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

public final class PublicClientApplication implements ISingleAccountPublicClientApplication {
    /** Recorded as the account's authority; never contacted. */
    private static final String AUTHORITY = "https://login.microsoftonline.com/common";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_AUTHORITY = "authority";

    private final SharedPreferences store;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PublicClientApplication(Context context) {
        store = context.getApplicationContext().getSharedPreferences("msal_stand_in", Context.MODE_PRIVATE);
    }

    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            ISingleAccountApplicationCreatedListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String clientId = new JSONObject(bytes.toString("UTF-8")).optString("client_id");
            if (clientId.isEmpty()) {
                throw new IllegalArgumentException("client_id is missing");
            }
        } catch (Exception e) {
            MsalException error = new MsalException("invalid_configuration", "Cannot read the configuration: " + e);
            handler.post(() -> listener.onError(error));
            return;
        }
        PublicClientApplication application = new PublicClientApplication(context);
        handler.post(() -> listener.onCreated(application));
    }

    /** Signs the local account in (named by the login hint when one is given) and hands out a token. */
    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
        String username = loginHint != null && !loginHint.isEmpty() ? loginHint : "local user";
        store.edit().putString(KEY_USERNAME, username).putString(KEY_AUTHORITY, AUTHORITY).apply();
        IAuthenticationResult result = newResult(AUTHORITY);
        mainHandler.post(() -> callback.onSuccess(result));
    }

    /** Hands out a token while an account is signed in; fails otherwise. */
    @Override
    public void acquireTokenSilentAsync(String[] scopes, String authority, SilentAuthenticationCallback callback) {
        String signedIn = store.getString(KEY_AUTHORITY, null);
        if (store.getString(KEY_USERNAME, null) == null || signedIn == null) {
            MsalException error = new MsalException("no_current_account", "No account is signed in");
            mainHandler.post(() -> callback.onError(error));
            return;
        }
        IAuthenticationResult result = newResult(signedIn);
        mainHandler.post(() -> callback.onSuccess(result));
    }

    @Override
    public void signOut(SignOutCallback callback) {
        store.edit().clear().apply();
        mainHandler.post(callback::onSignOut);
    }

    private static IAuthenticationResult newResult(String authority) {
        String token = "local-" + UUID.randomUUID();
        IAccount account = () -> authority;
        return new IAuthenticationResult() {
            @Override
            public String getAccessToken() {
                return token;
            }

            @Override
            public IAccount getAccount() {
                return account;
            }
        };
    }
}
