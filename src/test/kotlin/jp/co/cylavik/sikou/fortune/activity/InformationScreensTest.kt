/*
 * Robolectric tests for the menu list and three information screens, each run against the server
 * that ServerRule sets up. The list is checked by storing a category in preferences, opening
 * MenuListActivity and keeping only the texts that are catalogue item names read from Realm. The
 * catalogue must be saved and settled before those names are first read. The teller, app-navi and
 * questions screens are then checked through their views and the intents Robolectric records.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.ServerRule
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import jp.co.cylavik.sikou.fortune.model.PreferencesManager
import jp.co.cylavik.sikou.fortune.model.RealmManager
import jp.co.cylavik.sikou.fortune.open
import jp.co.cylavik.sikou.fortune.settle
import jp.co.cylavik.sikou.fortune.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InformationScreensTest {
    @get:Rule
    val serverRule = ServerRule()

    /**
     * Built but never started: it serves only as a Context for the preferences and Realm managers.
     */
    private val context: Activity = Robolectric.buildActivity(Activity::class.java).get()

    private fun listed(category: String): List<String> {
        PreferencesManager(context).shownMenuListCategory = category
        return texts(open(MenuListActivity::class.java))
    }

    @Test
    fun aCategoryListsItsReleasedItemsOnly() {
        CommonMethods.saveContentsInfo(RealmManager(context), {}, {})
        settle()
        // Filtering by names drops headers and buttons and keeps the items in screen order.
        assertEquals(listOf("あの人にとってあなたは特別？", "この恋の結末", "あの人の気持ち完全鑑定"), listed("love").filter { it in names })
        assertEquals(listOf("シコウの追加鑑定：あの人の本心"), listed("additional").filter { it in names })
        assertEquals(listOf("運命の出会いの時期"), listed("出会い").filter { it in names })
        assertTrue(listed("free").filter { it in names }.none { it.startsWith("タロット") || it == "今日の総合運" })
        assertTrue("シコウ特別鑑定（近日公開）" !in listed("special"))
    }

    /**
     * lazy delays the Realm read to its first use, after saveContentsInfo and settle; read at
     * construction, it would run before the catalogue is saved.
     */
    private val names by lazy { RealmManager(context).getContentsInfoQuery("SHK").findAll().map { it.name } }

    @Test
    fun informationScreensShowTheirContentAndSendTheirIntents() {
        val teller = open(FortuneTellerActivity::class.java)
        // In Kotlin 0xFFFFFFFF is a Long; toInt() gives -1, the Int form that currentTextColor
        // returns for that colour.
        assertEquals(0xFFFFFFFF.toInt(), teller.findViewById<TextView>(R.id.fortuneTellerText2).currentTextColor)

        val navi = open(FortuneAppNaviActivity::class.java)
        assertTrue(navi.findViewById<android.webkit.WebView>(R.id.appNaviContent).settings.javaScriptEnabled)
        navi.findViewById<View>(R.id.inquiryButton).performClick()
        // nextStartedActivity takes the intent the click started off Robolectric's queue, so each
        // check reads only the newest one.
        val mail = shadowOf(navi).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:info@support.example", mail.dataString)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Android"))

        val questions = open(QuestionsActivity::class.java)
        questions.findViewById<View>(R.id.unsubscribeButton).performClick()
        assertTrue(shadowOf(questions).nextStartedActivity.dataString!!.startsWith("https://support.google.com/googleplay/answer/7018481"))

        // With no app for mailto on the device, the inquiry button does nothing and does not crash.
        shadowOf(navi.application).checkActivities(true)
        // No assertion follows: the test fails only if this click throws.
        navi.findViewById<View>(R.id.inquiryButton).performClick()
    }
}
