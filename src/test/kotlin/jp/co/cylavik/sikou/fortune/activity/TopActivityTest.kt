package jp.co.cylavik.sikou.fortune.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.cylavik.sikou.fortune.ServerRule
import jp.co.cylavik.sikou.fortune.settle
import org.junit.Assert.assertEquals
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

    private fun open(): TopActivity = Robolectric.buildActivity(TopActivity::class.java).setup().get().also { settle() }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Clicks the clickable view holding text. */
    private fun tap(activity: TopActivity, text: String) {
        var view: View? = views(activity.window.decorView).first { (it as? TextView)?.text == text }
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        settle()
    }

    private fun nextScreen(activity: TopActivity) = shadowOf(activity).nextStartedActivity?.component?.shortClassName

    @Test
    fun freeFortuneWithNoProfileOpensRegistration() {
        val activity = open()
        tap(activity, "今日の総合運")
        assertEquals(".activity.RegisterActivity", nextScreen(activity))
    }
}
