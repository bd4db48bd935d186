// Stand-in for Play billing, which can't be had here: every purchase answers unpaid, unless a
// test's own call to setPaidForTest made it answer paid. The answer comes back on the main thread,
// as a store's would.
package standin

import android.os.Handler
import android.os.Looper

object BillingStandIn {
    private var paid = false

    /** For tests only: makes every later purchase answer paid (true) or unpaid (false). */
    fun setPaidForTest(paid: Boolean) {
        this.paid = paid
    }

    fun launchPurchase(productId: String, isSubscription: Boolean, onResult: (purchased: Boolean) -> Unit) {
        // Reads the flag now; productId and isSubscription are ignored.
        val purchased = paid
        Handler(Looper.getMainLooper()).post { onResult(purchased) }
    }
}
