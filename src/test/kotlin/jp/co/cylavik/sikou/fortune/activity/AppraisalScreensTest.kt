/*
 * Checks the appraisal flow against ServerRule's server: the pre-result screen, purchases through
 * BillingStandIn, the result screen, the additional-update screen and the monthly contract. Each
 * test loads the catalogue, stores a profile and a selected item the way the app does, opens a
 * screen, clicks and settles. It then checks the stored history, the next started screen, the
 * texts shown or a dialog's title. BillingStandIn answers unpaid unless a test calls
 * setPaidForTest(true), and the rule resets it after each test.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.webkit.WebView
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.ServerRule
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import jp.co.cylavik.sikou.fortune.model.PreferencesManager
import jp.co.cylavik.sikou.fortune.model.RealmManager
import jp.co.cylavik.sikou.fortune.model.realm.PreResultParams
import jp.co.cylavik.sikou.fortune.model.realm.ResultSubMenuParams
import jp.co.cylavik.sikou.fortune.nextScreen
import jp.co.cylavik.sikou.fortune.open
import jp.co.cylavik.sikou.fortune.openDialog
import jp.co.cylavik.sikou.fortune.saveProfile
import jp.co.cylavik.sikou.fortune.settle
import jp.co.cylavik.sikou.fortune.tap
import jp.co.cylavik.sikou.fortune.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BillingStandIn

@RunWith(RobolectricTestRunner::class)
class AppraisalScreensTest {
    @get:Rule
    val serverRule = ServerRule()

    /**
     * A bare Activity that is never set up, used only as the Context for RealmManager and
     * PreferencesManager.
     */
    private val context: Activity = Robolectric.buildActivity(Activity::class.java).get()
    private val realmManager = RealmManager(context)

    @Before
    fun loadCatalogue() {
        // Runs before every test, so each test starts with the catalogue fetched from its own
        // server; settle waits for that request to finish.
        CommonMethods.saveContentsInfo(realmManager, {}, {})
        settle()
    }

    /** Selects itemcd as sendPreResult does, with its pre-result fetched. */
    private fun select(itemcd: String, beforeViewName: String = "activity.TopActivity") {
        // The pre-result is fetched and settled before the selection is stored, so the screen
        // opened next finds both.
        CommonMethods.savePreResult(realmManager, PreferencesManager(context), "SHK", itemcd, {}, {})
        settle()
        realmManager.saveSelectedData("SHK", itemcd, beforeViewName, -1)
    }

    /**
     * Clicks by view id and then settles, unlike tap, which finds its view by text.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    /**
     * Looks up history under the latest profile, so a profile must have been saved first.
     */
    private fun historyFound(itemcd: String) = realmManager.getAppraisalHistoryFound("SHK", itemcd, realmManager.lastProfile!!.id)

    @Test
    fun preResultShowsPricesAndAnUnpaidPurchaseRecordsNothing() {
        saveProfile(context)
        select("love001")
        val activity = open(PreResultActivity::class.java)
        assertTrue(texts(activity).containsAll(listOf("会員価格 : 1500円", "通常価格 : 2000円", "あの人の気持ち", "ヤマダ", "1990年01月15日")))
        // No setPaidForTest call here, so the purchase is answered unpaid: no history is written,
        // no screen starts and the progress bar is hidden again.
        click(activity, R.id.preResultAppraisalButton)
        assertFalse(historyFound("love001"))
        assertNull(nextScreen(activity))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun aPaidPurchaseRecordsTheHistoryAndOpensTheResultWithNoAd() {
        saveProfile(context)
        select("love001")
        val activity = open(PreResultActivity::class.java)
        // Must be set before the click that starts the purchase.
        BillingStandIn.setPaidForTest(true)
        click(activity, R.id.preResultAppraisalButton)
        assertTrue(historyFound("love001"))
        assertEquals(".activity.ResultActivity", nextScreen(activity))
        // A paid result has no ad view, so findViewById returns null.
        assertNull(open(ResultActivity::class.java).findViewById<WebView>(R.id.advertising3))
    }

    @Test
    fun aFreeResultShowsTheAd() {
        saveProfile(context)
        val top = open(TopActivity::class.java)
        // Tapping this item on the start screen opens the result directly, and the result's
        // WebView loads the third ad URL.
        tap(top, "今日の総合運")
        assertEquals(".activity.ResultActivity", nextScreen(top))
        val ad = open(ResultActivity::class.java).findViewById<WebView>(R.id.advertising3)
        assertEquals(Prefix.advertisingUrl(3), shadowOf(ad).lastLoadedUrl)
    }

    @Test
    fun theTrialLocksTheLaterSubMenus() {
        saveProfile(context)
        select("love001")
        val preResult = open(PreResultActivity::class.java)
        // The partial button opens the result without writing any history.
        click(preResult, R.id.preResultAppraisalPartlyButton)
        assertEquals(".activity.ResultActivity", nextScreen(preResult))
        assertFalse(historyFound("love001"))
        val result = open(ResultActivity::class.java)
        val shown = texts(result)
        assertTrue(shown.contains("続きを読む（2000円）"))
        // Counts the shown texts that both start with the profile's name prefix and equal a stored
        // sub-menu body; exactly 3 must match.
        assertEquals(3, shown.count { it.startsWith("ヤマダハナコさんへ。") && it in realmManager.getResultSubMenu("love001").map { m -> m.body } })
    }

    @Test
    fun twoPersonMenuWithoutAPartnerSendsToRegistration() {
        // love024 is a two-person menu, and the profile saved next has no partner.
        select("love024")
        saveProfile(context)
        val activity = open(PreResultActivity::class.java)
        click(activity, R.id.preResultAppraisalButton)
        assertEquals("プロフィール情報が不足しています。", shadowOf(openDialog() as AlertDialog).title)
        (openDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(".activity.RegisterActivity", nextScreen(activity))
        // Asserts that the stored beforeViewName was rewritten to end with " - PreResult".
        assertTrue(realmManager.selectedData.beforeViewName.endsWith(" - PreResult"))
    }

    @Test
    fun serverDownShowsTheConnectionError() {
        saveProfile(context)
        select("love001")
        val activity = open(PreResultActivity::class.java)
        // The server is stopped after the screen has loaded, so only the purchase step fails to
        // reach it.
        serverRule.server.stop()
        click(activity, R.id.preResultAppraisalButton)
        assertEquals("サーバーとの通信に失敗しました。", shadowOf(openDialog() as AlertDialog).title)
    }

    @Test
    fun bothAppraisalScreensOpenWithNoProfileAndAskForRegistration() {
        // No profile is saved here, so the appraisal button on either screen shows the same
        // dialog.
        select("love001")
        click(open(PreResultActivity::class.java), R.id.preResultAppraisalButton)
        assertEquals("プロフィールが登録されていません。", shadowOf(openDialog() as AlertDialog).title)
        select("hot001")
        click(open(AdditionalUpdateActivity::class.java), R.id.appraisalButton)
        assertEquals("プロフィールが登録されていません。", shadowOf(openDialog() as AlertDialog).title)
    }

    @Test
    fun aRecommendationWithOneSubMenuOpensWithNoPreview() {
        saveProfile(context)
        // Fetches free001's result for the latest profile before free001 is selected.
        CommonMethods.saveResult(realmManager, realmManager.getContentsInfo("SHK", "free001"), realmManager.lastProfile!!.id, {}, {})
        select("free001", "TopActivity")
        // love001 gets exactly one sub-menu and one pre-result, the case named in the test, and
        // the result screen must still show the expected text.
        realmManager.saveResult("love001", listOf(ResultSubMenuParams().apply { itemcd = "love001" }), emptyList())
        realmManager.savePreResult("love001", listOf(PreResultParams().apply { itemcd = "love001" }))
        assertTrue(texts(open(ResultActivity::class.java)).contains("あの人の気持ち完全鑑定"))
    }

    @Test
    fun additionalUpdateShowsWhenEachSubMenuOpens() {
        saveProfile(context)
        select("hot001")
        val activity = open(AdditionalUpdateActivity::class.java)
        // Checks that the sub-menu titles are listed together with their opening labels.
        assertTrue(texts(activity).containsAll(listOf("第三章 二人の縁", "3日後公開", "10日後公開", "月額会員登録で閲覧可能")))
    }

    @Test
    fun everyResultBranchOpens() {
        saveProfile(context, partner = true)
        // Each item code leads to a different branch of sendResult. The profile has a partner, so
        // two-person items also go through.
        for (itemcd in listOf("free001", "free002", "free003", "free004", "free005", "free006", "free009", "love001", "love024", "hot001")) {
            select(itemcd, "activity.TopActivity")
            // A fresh TopActivity for each item, so each nextScreen check sees only that item's
            // started intent.
            val top = Robolectric.buildActivity(TopActivity::class.java).setup().get()
            settle()
            top.sendResult(itemcd, top.realmManager.profile, "TopActivity")
            settle()
            assertEquals(".activity.ResultActivity", nextScreen(top))
            val name = realmManager.getContentsInfo("SHK", itemcd).name
            // itemcd is the assertion message, naming the item whose result screen lacks its
            // title.
            assertTrue(itemcd, texts(open(ResultActivity::class.java)).contains(name))
        }
    }

    @Test
    fun aPaidContractStoresTheContractDate() {
        val activity = open(InductionActivity::class.java)
        // With the unpaid answer, no contract date is stored.
        click(activity, R.id.contractButton1)
        assertFalse(CommonMethods.isMonthlyContracted(activity.spm))
        BillingStandIn.setPaidForTest(true)
        click(activity, R.id.contractButton2)
        // After a paid contract the date is stored, isMonthlyContracted returns true and the
        // screen finishes itself.
        assertTrue(CommonMethods.isMonthlyContracted(activity.spm))
        assertTrue(activity.isFinishing)
    }
}
