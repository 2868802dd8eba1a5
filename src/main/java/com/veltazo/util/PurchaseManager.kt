package com.veltazo.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import billing.BillingManager

/**
 * Purchase actions of the settings page that sit outside the purchase flow itself.
 */
class PurchaseManager {
    companion object {
        private const val SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions"

        /** Opens the store's subscription management page. */
        fun openSubscriptions(context: Context) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SUBSCRIPTIONS_URL))
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        /**
         * Connects to billing again, which queries the purchases the store holds for this account;
         * a purchase found there is stored as bought.
         */
        fun restorePurchases(context: Context) {
            BillingManager.obtain(context.applicationContext)?.startConnection()
        }
    }
}
