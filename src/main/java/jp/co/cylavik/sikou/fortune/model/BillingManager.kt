/*
 * Keeps the two callbacks given to initialize and, for each purchase, hands the product to
 * BillingStandIn and calls one of them with its answer. initialize must run before startPurchase,
 * or the answer goes to the empty lambdas and is dropped.
 */
package jp.co.cylavik.sikou.fortune.model

import android.app.Activity
import standin.BillingStandIn

/**
 * In-app purchases. Play billing can't be had here, so purchases go to the billing stand-in in
 * stubs/, which answers unpaid.
 */
class BillingManager {
    private var onPurchased: () -> Unit = {}
    private var onCancelOrError: () -> Unit = {}

    fun initialize(activity: Activity, onPurchased: () -> Unit, onCancelOrError: () -> Unit) {
        this.onPurchased = onPurchased
        this.onCancelOrError = onCancelOrError
    }

    fun startPurchase(activity: Activity, productId: String, isSubscription: Boolean) {
        BillingStandIn.launchPurchase(productId, isSubscription) { purchased ->
            if (purchased) onPurchased() else onCancelOrError()
        }
    }
}
