/*
 * Exercises the top screen under Robolectric: its catalogue, free fortunes, tarot and see-through
 * draws, history, menus and navigation buttons. Each test is judged by the selection stored in
 * Realm and the next screen started. Tests that need a profile save one before the screen opens.
 * Timed draws are finished by moving the main looper's clock with pass. Without a profile, taps
 * lead to registration.
 */
package jp.co.cylavik.sikou.fortune.activity

import android.os.Looper
import android.widget.Button
import java.time.Duration
import jp.co.cylavik.sikou.fortune.Prefix
import jp.co.cylavik.sikou.fortune.R
import jp.co.cylavik.sikou.fortune.ServerRule
import jp.co.cylavik.sikou.fortune.nextScreen
import jp.co.cylavik.sikou.fortune.open
import jp.co.cylavik.sikou.fortune.openDialog
import jp.co.cylavik.sikou.fortune.saveProfile
import jp.co.cylavik.sikou.fortune.settle
import jp.co.cylavik.sikou.fortune.tap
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
class TopActivityTest {
    @get:Rule
    val serverRule = ServerRule()

    /**
     * The profile is saved through an unstarted activity used only as a Context, before the screen
     * that reads it is opened.
     */
    private fun openWithProfile(): TopActivity {
        saveProfile(Robolectric.buildActivity(TopActivity::class.java).get())
        return open(TopActivity::class.java)
    }

    /**
     * Moves the main looper's clock ahead by ms, running every task due in that time, then settles
     * what those tasks started.
     */
    private fun pass(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle()
    }

    @Test
    fun showsTheCatalogueAndAFreeFortuneWithNoProfileOpensRegistration() {
        val activity = open(TopActivity::class.java)
        assertTrue(texts(activity).containsAll(listOf("今日の総合運", "未来予想図", "あの人の気持ち完全鑑定", "天職鑑定")))
        assertTrue("not released" , "シコウ特別鑑定（近日公開）" !in texts(activity))
        tap(activity, "今日の総合運")
        assertEquals(".activity.RegisterActivity", nextScreen(activity))
    }

    @Test
    fun freeFortuneOpensItsResultAndHistoryListsIt() {
        saveProfile(Robolectric.buildActivity(TopActivity::class.java).get())
        // The controller is kept so the same activity can be paused and resumed later.
        val controller = Robolectric.buildActivity(TopActivity::class.java).setup()
        val activity = controller.get()
        settle()
        tap(activity, "今日の総合運")
        assertEquals(".activity.ResultActivity", nextScreen(activity))
        assertEquals("free001", activity.realmManager.selectedData.itemcd)
        // Two history entries are saved for the profile: free002 first, then love001.
        activity.realmManager.saveAppraisalHistory("SHK", "free002", activity.realmManager.lastProfile!!.id)
        activity.realmManager.saveAppraisalHistory("SHK", "love001", activity.realmManager.lastProfile!!.id)
        // Pausing and resuming lets the screen show the entries written after it opened.
        controller.pause().resume()
        tap(activity, "あの人の気持ち完全鑑定（ヤマダハナコ）")
        assertEquals(".activity.ResultActivity", nextScreen(activity))
        // love001 was the second entry saved, and its selection records index 1.
        assertEquals(1, activity.realmManager.selectedData.selectedAppraisalHistoryIndexNumber)
    }

    @Test
    fun tarotWithoutAChoicePromptsAndWithOneOpensTheChosenResult() {
        val activity = openWithProfile()
        activity.findViewById<android.view.View>(R.id.topTarot1).performClick()
        // Pressing a card with no item chosen gives a prompt instead of a draw.
        assertEquals("占う項目を選択してください。", shadowOf(openDialog() as android.app.AlertDialog).title)
        openDialog()!!.dismiss()
        activity.findViewById<Button>(R.id.topTarotSelectedMenu).performClick()
        tap(activity, "タロット：仕事運")
        activity.findViewById<android.view.View>(R.id.topTarot3).performClick()
        // Time moves in two steps, 3000 then 1600 ms, with a settle after each, before the result
        // screen is expected.
        pass(3000)
        pass(1600)
        assertEquals(".activity.ResultActivity", nextScreen(activity))
        assertEquals("free008", activity.realmManager.selectedData.itemcd)
    }

    @Test
    fun seeThroughAfterThePartnerPromptOpensTheChosenResult() {
        val activity = openWithProfile()
        activity.findViewById<Button>(R.id.seeThroughSelectedMenu).performClick()
        tap(activity, "透視：あの人の心")
        activity.findViewById<android.view.View>(R.id.topSeeThrough).performClick()
        // The first choice is refused with the profile prompt, while the second, with the same
        // profile, goes through to its result.
        assertEquals("プロフィール情報が不足しています。", shadowOf(openDialog() as android.app.AlertDialog).title)
        openDialog()!!.dismiss()
        activity.findViewById<Button>(R.id.seeThroughSelectedMenu).performClick()
        tap(activity, "透視：これからの運命")
        activity.findViewById<android.view.View>(R.id.topSeeThrough).performClick()
        pass(5000)
        pass(3600)
        assertEquals(".activity.ResultActivity", nextScreen(activity))
        assertEquals("free011", activity.realmManager.selectedData.itemcd)
    }

    @Test
    fun gifMenuAndStandardMenuOpenTheirPreResult() {
        val activity = openWithProfile()
        tap(activity, Prefix.gifMenuFirstText[0])
        assertEquals(".activity.PreResultActivity", nextScreen(activity))
        assertEquals("love022", activity.realmManager.selectedData.itemcd)
        // Set before the standard menu because without it a menu tap shows the review request, as
        // the next test shows.
        activity.spm.isReviewd = true
        tap(activity, "天職鑑定")
        assertEquals(".activity.PreResultActivity", nextScreen(activity))
        assertEquals("life001", activity.realmManager.selectedData.itemcd)
    }

    @Test
    fun menuWithNoProfileAsksForAReviewThenOpensRegistration() {
        val activity = open(TopActivity::class.java)
        tap(activity, "天職鑑定")
        assertEquals("レビューのお願い", shadowOf(openDialog() as android.app.AlertDialog).title)
        assertEquals(".activity.RegisterActivity", nextScreen(activity))
    }

    @Test
    fun categoryAndNavigationButtonsOpenTheirScreens() {
        val activity = open(TopActivity::class.java)
        tap(activity, "恋愛の占い")
        // The category stored is "love", not the button's text, while the next button's text is
        // stored as it is.
        assertEquals("love", activity.spm.shownMenuListCategory)
        assertEquals(".activity.MenuListActivity", nextScreen(activity))
        tap(activity, "片想い")
        assertEquals("片想い", activity.spm.shownMenuListCategory)
        // Pairs each button text with the screen it must open; for example, the teller button must
        // open .activity.FortuneTellerActivity.
        for ((text, screen) in listOf("月額会員登録" to "Induction", "占い師紹介" to "FortuneTeller", "占いアプリナビ" to "FortuneAppNavi",
                "よくある質問" to "Questions", "プロフィール登録" to "Register")) {
            // Hidden before every tap, so each button starts from the same state whatever the
            // button before it left.
            activity.findViewById<android.view.View>(R.id.progressBar).visibility = android.view.View.INVISIBLE
            tap(activity, text)
            assertEquals(".activity." + screen + "Activity", nextScreen(activity))
        }
    }

}
