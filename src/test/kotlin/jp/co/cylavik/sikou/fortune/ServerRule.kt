package jp.co.cylavik.sikou.fortune

import android.os.Looper
import java.time.Duration
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.BillingStandIn
import standin.FortuneServer

/** Runs the fortune server's stand-in for a test and points the app at it. */
class ServerRule : ExternalResource() {
    lateinit var server: FortuneServer

    override fun before() {
        server = FortuneServer(0)
        System.setProperty(CommonMethods.serverProperty, server.address)
    }

    override fun after() {
        server.stop()
        System.clearProperty(CommonMethods.serverProperty)
        BillingStandIn.setPaidForTest(false)
    }
}

/**
 * Runs the main looper until nothing is due and no request (CommonMethods.request's threads) is
 * under way, giving them up to 5 s. Each round lets one frame (16 ms) pass, as a device would:
 * a pending layout pass holds back the work posted behind it until the next frame.
 */
fun settle() {
    val deadline = System.currentTimeMillis() + 5000
    val looper = shadowOf(Looper.getMainLooper())
    do {
        looper.idle()
        looper.idleFor(Duration.ofMillis(16))
        val busy = Thread.getAllStackTraces().keys.any { it.name == "request" && it.isAlive }
        if (busy) Thread.sleep(10)
    } while ((busy || !looper.isIdle) && System.currentTimeMillis() < deadline)
}
