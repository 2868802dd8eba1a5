/*
 * Wraps Google Play Billing for a single one-time in-app product and records ownership in the
 * shared-preferences flag "bought". startConnection builds the client and, once setup succeeds,
 * fetches the product details that launchPurchaseFlow needs and the existing purchases that set
 * the flag. launchPurchaseFlow hands off to Play, and the result comes back through
 * purchasesListener, which acknowledges the purchase and sets the flag. The fetch-finished and
 * purchase-success listeners each fire once and are then cleared, so they must be set before the
 * call whose result they await. The companion object hands out one shared instance.
 */
package billing

import android.app.Activity
import android.content.Context
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import com.google.common.collect.ImmutableList

@Suppress("RedundantVisibilityModifier")
class BillingManager(applicationContext: Context) {

    /**
     * Used for toasts and to build each new BillingClient.
     */
    private val context: Context =
            applicationContext

    /**
     * Holds the "bought" flag that every purchase path writes.
     */
    private val prefs =
            applicationContext.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)

    /**
     * Null before startConnection and after endConnection, so the safe calls below do nothing in
     * those states.
     */
    private var billingClient: BillingClient? = null

    /**
     * Stays null until a product query returns OK; while it is null, launchPurchaseFlow reconnects
     * instead of buying.
     */
    private var productDetails: ProductDetails? =
            null

    /**
     * One-shot: it is nulled after its first call, so each connection needs a fresh listener.
     */
    private var purchaseFetchFinished: (() -> Unit)? = null

    /**
     * One-shot: it is nulled after the first acknowledged purchase.
     */
    private var purchaseSuccessCallback: ((BillingResult) -> Unit)? = null

    /**
     * Closes the client and drops the reference so that the next startConnection builds a
     * replacement.
     */
    private fun endConnection() {
        billingClient?.endConnection()
        billingClient = null
    }

    /**
     * Asks for the one product id as type "inapp". On OK, the first entry becomes productDetails;
     * on any other code, the old value stays and a toast is shown.
     */
    private fun queryProductDetails() {
        billingClient?.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId("com.veltazo.industry.pack")
                                        .setProductType("inapp")
                                        .build()
                        )
                ).build()
        ) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                productDetails =
                        productDetailsList.first()
            } else {
                Toast.makeText(
                        context,
                        "IAP product fetch failed",
                        Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Checks only the first owned "inapp" purchase. The flag becomes true only if that purchase is
     * PURCHASED and acknowledgement succeeds, and a failed acknowledgement leaves the flag
     * untouched. Every other path writes false.
     */
    private fun queryPurchases() {
        billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("inapp").build()
        ) { billingResult, purchasesList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    if (purchasesList.isNotEmpty()) {
                        val purchase = purchasesList.first()
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            acknowledgePurchase(purchase) {
                                if (it) {
                                    prefs.edit().putBoolean("bought", true).apply()
                                }
                            }
                        } else {
                            prefs.edit().putBoolean("bought", false).apply()
                        }
                    } else {
                        prefs.edit().putBoolean("bought", false).apply()
                    }
                }

                else -> {
                    prefs.edit().putBoolean("bought", false).apply()
                }
            }
            // The acknowledgement above is asynchronous, so this listener can run before the flag
            // turns true.
            purchaseFetchFinished?.invoke()
            purchaseFetchFinished = null
        }
    }

    /**
     * Receives results from flows that launchPurchaseFlow starts. A cancellation is silent, and
     * any other error code shows describeError's text.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Only the first purchase in the list is acknowledged; a null list is ignored.
                purchases?.let { list ->
                    val p = list.first()
                    acknowledgePurchase(p) {
                        if (it) {
                            prefs.edit().putBoolean("bought", true).apply()
                            purchaseSuccessCallback?.invoke(billingResult)
                            purchaseSuccessCallback = null
                            Toast.makeText(
                                    context,
                                    "Purchase successful",
                                    Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // A cancelled purchase is not reported to the user.
            }

            else -> {
                val error = describeError(billingResult)
                Toast.makeText(context, error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Reports true when the purchase is PURCHASED and either already acknowledged or acknowledged
     * now. Pending purchases report false. If billingClient is null, onSuccess is never called.
     */
    private fun acknowledgePurchase(
            p: Purchase,
            onSuccess: (Boolean) -> Unit
    ) {
        if (p.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!p.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(p.purchaseToken)
                        .build()
                billingClient?.acknowledgePurchase(params) { result ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        onSuccess(true)
                    } else {
                        onSuccess(false)
                    }
                }
            } else {
                onSuccess(true)
            }
        } else {
            onSuccess(false)
        }
    }

    /**
     * Each call builds a new client, and enablePendingPurchases is set on the builder before
     * build. A failed setup or a disconnect still fires the fetch-finished listener, so a waiting
     * caller is always released.
     */
    fun startConnection() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        // The two queries run concurrently; neither one waits for the other.
                        queryProductDetails()
                        queryPurchases()
                    }
                    else -> {
                        purchaseFetchFinished?.invoke()
                        purchaseFetchFinished = null
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                purchaseFetchFinished?.invoke()
                purchaseFetchFinished = null
            }
        })
        if (billingClient == null) {
            purchaseFetchFinished?.invoke()
            purchaseFetchFinished = null
        }
    }

    /**
     * Needs both product details and a ready client. A client that is not ready only gets a toast.
     * Missing details or a missing client triggers a full reconnect.
     */
    fun launchPurchaseFlow(activity: Activity) {
        val productDetailsInstance = productDetails
        val client = billingClient
        val flowParams =
                if (productDetailsInstance != null && client != null) {
                    if (client.isReady) {
                        val detailsParams = listOf(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsInstance)
                                        .build()
                        )
                        BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(detailsParams)
                                .build()
                    } else {
                        Toast.makeText(
                                activity,
                                "You have no active Play Store account", 
                                Toast.LENGTH_LONG
                        )
                                .show()
                        return
                    }
                } else null
        // Without product details or a client, reconnect so a later attempt can succeed.
        if (flowParams == null) {
            Toast.makeText(
                    activity,
                    "Error connecting to Play Billing Services", 
                    Toast.LENGTH_LONG
            )
                    .show()
            // The old client is closed before startConnection replaces it, so two connections are
            // never left open.
            endConnection()
            startConnection()
            return
        }
        // The purchase outcome is delivered to purchasesListener, not returned here.
        client?.launchBillingFlow(activity, flowParams)
    }

    /**
     * Call this before startConnection, because a fast failure can fire the listener at once.
     */
    fun setPurchaseFetchFinishedListener(onPurchaseFetchFinished: () -> Unit) {
        purchaseFetchFinished = onPurchaseFetchFinished
    }

    /**
     * Call this before launchPurchaseFlow; only the next successful purchase invokes it.
     */
    fun setPurchaseSuccessfulListener(onPurchaseSuccessfulCallback: (BillingResult) -> Unit) {
        purchaseSuccessCallback = onPurchaseSuccessfulCallback
    }

    public companion object {
        /**
         * Volatile, so the unsynchronized first read in obtain sees an instance published inside
         * the lock.
         */
        @Volatile
        private var instance: BillingManager? = null

        public fun describeError(billingResult: BillingResult): String =
                "Something went wrong, Response code: ${billingResult.responseCode}, Debug message: ${billingResult.debugMessage}"

        /**
         * Double-checked locking creates the instance once. Only the first caller's context is
         * kept, and later contexts are ignored.
         */
        public fun obtain(applicationContext: Context): BillingManager? {
            return instance
                    ?: synchronized(this) {
                instance ?: BillingManager(applicationContext).also { instance = it }
            }
        }
    }
}
