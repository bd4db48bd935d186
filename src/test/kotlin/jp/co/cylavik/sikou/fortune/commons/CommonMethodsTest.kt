/*
 * Tests CommonMethods' requests end to end against the ServerRule server. Each request's effect is
 * read back from a RealmManager and a PreferencesManager built on one started activity. call turns
 * the ok and error callbacks into a string, so each test asserts which path a request took.
 */
package jp.co.cylavik.sikou.fortune.commons

import android.app.Activity
import jp.co.cylavik.sikou.fortune.ServerRule
import jp.co.cylavik.sikou.fortune.model.PreferencesManager
import jp.co.cylavik.sikou.fortune.model.RealmManager
import jp.co.cylavik.sikou.fortune.saveProfile
import jp.co.cylavik.sikou.fortune.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonMethodsTest {
    @get:Rule
    val serverRule = ServerRule()

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val realmManager = RealmManager(activity)
    private val spm = PreferencesManager(activity)

    /** Runs one request and waits for its answer: "ok" or "error". */
    private fun call(request: (ok: () -> Unit, error: () -> Unit) -> Unit): String {
        // Stays empty if neither callback ran, which makes any assertion on the outcome fail.
        var outcome = ""
        request({ outcome = "ok" }, { outcome = "error" })
        settle()
        return outcome
    }

    private fun loadCatalogue() = assertEquals("ok", call { ok, error -> CommonMethods.saveContentsInfo(realmManager, ok, error) })

    @Test
    fun catalogueReachesRealm() {
        loadCatalogue()
        // The price comes back as the string "1500", not as a number.
        assertEquals("1500", realmManager.getContentsInfo("SHK", "love001").price)
        assertTrue(realmManager.getContentsInfoQuery("SHK").findAll().size > 20)
    }

    @Test
    fun resultIsComputedFromTheProfile() {
        loadCatalogue()
        val item = realmManager.getContentsInfo("SHK", "free001")
        assertEquals("ok", call { ok, error -> CommonMethods.saveResult(realmManager, item, saveProfile(activity, "19900115").id, ok, error) })
        val first = realmManager.getResultSubMenu("free001").first().body
        assertEquals(2, realmManager.getResultImage("free001").size)
        // After a save for a profile with another birthday the first reading differs, so the
        // stored result follows the profile sent.
        assertEquals("ok", call { ok, error -> CommonMethods.saveResult(realmManager, item, saveProfile(activity, "19851203").id, ok, error) })
        assertNotEquals(first, realmManager.getResultSubMenu("free001").first().body)
    }

    @Test
    fun preResultAndIconAdsAreSaved() {
        // This request needs no catalogue in Realm, since this test never loads one.
        assertEquals("ok", call { ok, error -> CommonMethods.savePreResult(realmManager, spm, "SHK", "hot001", ok, error) })
        assertEquals(4, realmManager.getPreResult("hot001").size)
        // savePreResult also writes the show-ad flag into preferences.
        assertEquals("1", spm.getShowAdFlag())
        assertEquals("ok", call { ok, error -> CommonMethods.saveIconAdData(realmManager, ok, error) })
        assertEquals(3, realmManager.iconAd.size)
    }

    @Test
    fun unknownItemOrServerDownEndsInTheErrorPath() {
        assertEquals("error", call { ok, error -> CommonMethods.savePreResult(realmManager, spm, "SHK", "nothing", ok, error) })
        // JUnit builds a new test instance for each test, and with it a new rule and server, so
        // stopping the server here affects no other test.
        serverRule.server.stop()
        assertEquals("error", call { ok, error -> CommonMethods.saveIconAdData(realmManager, ok, error) })
        // A failed request leaves no icon ads behind.
        assertEquals(0, realmManager.iconAd.size)
    }
}
