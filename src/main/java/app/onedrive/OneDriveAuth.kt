/*
 * Uses MSAL's single-account public client to obtain a token, then builds a Graph client whose
 * requests carry that token as a Bearer header. Each public entry point first creates the MSAL
 * application asynchronously from a raw config resource and continues in the creation callback.
 * From there, signIn prompts unless an authority is stored, restoreSession only tries silently,
 * and signOut resets cached instances. State passes between calls through the "MY_SHARED_PREF"
 * preferences. A successful sign-in writes the account authority and the personal flag, later
 * silent attempts read the authority back, and sign-out removes both.
 */
package app.onedrive

import android.content.Context
import androidx.activity.ComponentActivity
import com.microsoft.graph.http.IHttpRequest
import com.microsoft.graph.models.extensions.IGraphServiceClient
import com.microsoft.graph.requests.extensions.GraphServiceClient
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException
import com.veltazo.R
import com.veltazo.cloud.CloudEndpoints
import com.veltazo.util.OneDriveAccountType

/**
 * Handles MSAL sign-in, silent sign-in, sign-out and Microsoft Graph client
 * construction for OneDrive.
 */
object OneDriveAuth {

    /**
     * Personal accounts ask only for file access; scopesFor chooses between this and ALL_SCOPES.
     */
    private val FILE_SCOPES = arrayOf("Files.ReadWrite.All")

    /**
     * Used for non-personal accounts: the file scope plus site and directory access.
     */
    private val ALL_SCOPES =
        arrayOf("Sites.ReadWrite.All", "Directory.ReadWrite.All", "Files.ReadWrite.All")

    /**
     * Thrown when no single-account MSAL application is available.
     */
    class NoAppException : Exception()

    /**
     * Thrown when a silent sign-in is attempted but no Graph authority has been
     * persisted yet.
     */
    class GraphAuthCompanion : Exception()

    /**
     * Forwards the outcome of MSAL application creation to the supplied
     * callbacks.
     */
    private class CreatedListener(
        private val onSuccess: (ISingleAccountPublicClientApplication) -> Unit,
        private val onFailure: ((Exception) -> Unit)?,
    ) : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
        // Every public entry point's continuation runs from here, once MSAL has finished creating
        // the application.
        override fun onCreated(application: ISingleAccountPublicClientApplication) {
            onSuccess(application)
        }

        // With a null onFailure, a creation error is dropped and the caller's continuation never
        // runs, so none of the caller's callbacks fire.
        override fun onError(exception: MsalException) {
            onFailure?.invoke(exception)
        }
    }

    /**
     * Sign-in callback. Persists the authority on success, builds a Graph
     * client, and forwards the outcome.
     */
    private class InteractiveCallback(
        private val context: Context,
        private val onSuccess: (IGraphServiceClient) -> Unit,
        private val onFailure: ((Exception) -> Unit)?,
        private val onCancel: (() -> Unit)?,
    ) : AuthenticationCallback {
        override fun onCancel() {
            onCancel?.invoke()
        }

        override fun onError(exception: MsalException) {
            onFailure?.invoke(exception)
        }

        /**
         * The authority is written before the Graph client is built, so a later signIn or
         * restoreSession can take the silent path. apply() writes to disk asynchronously, but the
         * new value is readable from these preferences at once.
         */
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)
                .edit()
                .putString("onedrive_authority", authenticationResult.account.authority)
                .apply()
            // When called from signIn, onSuccess is already wrapped, so the personal flag is
            // stored after this client exists.
            createGraphClient(context, authenticationResult, onSuccess)
        }
    }

    /**
     * Silent sign-in callback. Persists the authority, builds a Graph client,
     * and forwards the outcome.
     */
    private class SilentCallback(
        private val context: Context,
        private val onSuccess: (IGraphServiceClient) -> Unit,
        private val onFailure: ((Exception) -> Unit)?,
    ) : SilentAuthenticationCallback {
        override fun onError(exception: MsalException) {
            onFailure?.invoke(exception)
        }

        /**
         * Overwrites the stored authority with the one MSAL returned this time.
         */
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)
                .edit()
                .putString("onedrive_authority", authenticationResult.account.authority)
                .apply()
            createGraphClient(context, authenticationResult, onSuccess)
        }
    }

    /**
     * Putting null for a key removes it from SharedPreferences. After this, getSavedAuthority
     * returns null, and restoreSession fails with GraphAuthCompanion until the next interactive
     * sign-in.
     */
    private fun clearPrefs(context: Context) {
        context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit()
            .putString("onedrive_authority", null)
            .putString("onedrive_is_personal", null)
            .putString("onedrive_saved_original_drive", null)
            .putString("onedrive_saved_stamped_drive", null)
            .apply()
    }

    /**
     * Creates a single-account MSAL application and hands it to [onCreated].
     */
    private fun createSingleAccountApp(
        context: Context,
        onFailure: ((Exception) -> Unit)?,
        onCreated: (ISingleAccountPublicClientApplication?) -> Unit,
    ) {
        // Creation is asynchronous: onCreated runs later through CreatedListener, and creation
        // errors go to onFailure.
        PublicClientApplication.createSingleAccountPublicClientApplication(
            context,
            R.raw.auth_config_single_account,
            CreatedListener(onCreated, onFailure),
        )
    }

    private fun getSavedAuthority(context: Context): String? =
        context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)
            .getString("onedrive_authority", null)

    private fun newInteractiveCallback(
        context: Context,
        onSuccess: (IGraphServiceClient) -> Unit,
        onFailure: ((Exception) -> Unit)?,
        onCancel: (() -> Unit)?,
    ): AuthenticationCallback = InteractiveCallback(context, onSuccess, onFailure, onCancel)

    /**
     * For example, personal = true requests Files.ReadWrite.All alone, while personal = false
     * requests all three scopes.
     */
    private fun scopesFor(personal: Boolean): Array<String> =
        if (personal) FILE_SCOPES else ALL_SCOPES

    private fun newSilentCallback(
        context: Context,
        onSuccess: (IGraphServiceClient) -> Unit,
        onFailure: ((Exception) -> Unit)?,
    ): SilentAuthenticationCallback = SilentCallback(context, onSuccess, onFailure)

    private fun createGraphClient(
        context: Context,
        result: IAuthenticationResult,
        onSuccess: (IGraphServiceClient) -> Unit,
    ) {
        // The token string is captured once and reused for every request this client sends.
        // Getting a fresh token means building a fresh client through another signIn or
        // restoreSession.
        val accessToken = result.accessToken
        val graphClient = GraphServiceClient.builder()
            .authenticationProvider { request: IHttpRequest ->
                request.addHeader("Authorization", "Bearer $accessToken")
            }
            .buildClient()
        // The service root comes from CloudEndpoints, read from the same preferences, and is set
        // before the client is handed out.
        graphClient.serviceRoot = CloudEndpoints.graphServiceRoot(
            context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE))
        onSuccess(graphClient)
    }

    /**
     * Authenticates on [activity]. If an authority has already been persisted,
     * uses `acquireTokenSilentAsync` with it; otherwise falls back to a full
     * interactive [ISingleAccountPublicClientApplication.signIn]. Fails with
     * [NoAppException] when no application is available.
     */
    private fun doAuthenticate(
        personal: Boolean,
        application: ISingleAccountPublicClientApplication?,
        activity: ComponentActivity,
        onSuccess: (IGraphServiceClient) -> Unit,
        onFailure: ((Exception) -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        if (application == null) {
            onFailure?.invoke(NoAppException())
            return
        }

        val authority = getSavedAuthority(activity)
        val callback = newInteractiveCallback(activity, onSuccess, onFailure, onCancel)

        // Both null and blank strings count as no stored authority, which leads to the interactive
        // prompt.
        if (authority.isNullOrBlank()) {
            application.signIn(activity, null, scopesFor(personal), callback)
        } else {
            // The interactive callback is reused, so a silent result reports through the same
            // onSuccess and onFailure. The silent call has no cancel outcome, so onCancel is
            // reached only through the prompt.
            application.acquireTokenSilentAsync(scopesFor(personal), authority, callback)
        }
    }

    /**
     * Reuses a previously persisted authority to build a Graph client without
     * prompting the user. Fails immediately if no authority is saved or no
     * application is available.
     */
    private fun trySilentSignIn(
        personal: Boolean,
        application: ISingleAccountPublicClientApplication?,
        context: Context,
        onSuccess: (IGraphServiceClient) -> Unit,
        onFailure: ((Exception) -> Unit)?,
    ) {
        val authority = getSavedAuthority(context)
        // The checks run in order, so a missing authority reports GraphAuthCompanion even when the
        // application is also null.
        when {
            authority.isNullOrBlank() -> onFailure?.invoke(GraphAuthCompanion())
            application == null -> onFailure?.invoke(NoAppException())
            else -> application.acquireTokenSilentAsync(
                scopesFor(personal),
                authority,
                newSilentCallback(context, onSuccess, onFailure),
            )
        }
    }

    /**
     * Signs in on [activity]. Persists the personal flag and builds an
     * [IGraphServiceClient] on success.
     */
    fun signIn(
        personal: Boolean,
        activity: ComponentActivity,
        onSuccess: (IGraphServiceClient) -> Unit,
        onFailure: ((Exception) -> Unit)?,
        onCancel: (() -> Unit)?,
    ) {
        // Wraps onSuccess so the personal flag is stored only once a Graph client exists. A
        // failure or cancel leaves the earlier flag in place.
        val successCb: (IGraphServiceClient) -> Unit = { client ->
            activity.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit()
                .putString("onedrive_is_personal", OneDriveAccountType.toValue(personal))
                .apply()
            onSuccess(client)
        }
        // For example, signIn(true, ...) with no stored authority creates the app, prompts with
        // FILE_SCOPES, stores the authority, builds the client, stores the personal flag, then
        // calls onSuccess.
        createSingleAccountApp(activity, onFailure) { application ->
            doAuthenticate(personal, application, activity, successCb, onFailure, onCancel)
        }
    }

    /**
     * Attempts a silent token refresh using the authority persisted from
     * earlier sign-ins; fails immediately if none is saved.
     */
    fun restoreSession(
        personal: Boolean,
        context: Context,
        onSuccess: (IGraphServiceClient) -> Unit,
        onFailure: ((Exception) -> Unit)?,
    ) {
        // The same wrapping as in signIn: on success, the flag is rewritten from this argument.
        val successCb: (IGraphServiceClient) -> Unit = { client ->
            context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE).edit()
                .putString("onedrive_is_personal", OneDriveAccountType.toValue(personal))
                .apply()
            onSuccess(client)
        }
        // Unlike signIn, this path never prompts; with no stored authority it fails with
        // GraphAuthCompanion.
        createSingleAccountApp(context, onFailure) { application ->
            trySilentSignIn(personal, application, context, successCb, onFailure)
        }
    }

    /**
     * Signs out the current account, clears the cached instances and the
     * persisted OneDrive state.
     */
    fun signOut(
        context: Context,
        onSuccess: () -> Unit,
        onFailure: ((Exception) -> Unit)?,
    ) {
        createSingleAccountApp(context, onFailure) { application ->
            if (application != null) {
                application.signOut(object : ISingleAccountPublicClientApplication.SignOutCallback {
                    // Both cached instances are reset and the preferences cleared before onSuccess
                    // runs, so the caller's callback comes last.
                    override fun onSignOut() {
                        CloudUploader.reset()
                        OneDriveProvider.reset()
                        clearPrefs(context)
                        onSuccess()
                    }

                    // On error neither the caches nor the preferences are touched, so the stored
                    // authority still allows restoreSession.
                    override fun onError(exception: MsalException) {
                        onFailure?.invoke(exception)
                    }
                })
            }
        }
    }
}
