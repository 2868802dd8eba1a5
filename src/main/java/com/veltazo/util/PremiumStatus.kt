package com.veltazo.util

/**
 * Premium granted apart from the one-off Industry Pack purchase (the "bought" preference), as a
 * store subscription would grant it. Play Billing is not available here and its stand-in answers
 * unpaid, so nothing is granted.
 */
object PremiumStatus {
    fun isGranted(): Boolean = false
}
