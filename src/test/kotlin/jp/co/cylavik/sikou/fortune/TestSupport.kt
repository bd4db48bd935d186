/*
 * Shared helpers for the Robolectric tests. ServerRule brings up the fortune server and resets
 * billing around each test, and settle drives the main looper while waiting for the app's request
 * threads. The other functions open screens, find views by their text, tap them and store a fixed
 * profile. Most helpers call settle after they act, so a test can assert right after calling them.
 */
package jp.co.cylavik.sikou.fortune

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.cylavik.sikou.fortune.model.RealmManager
import jp.co.cylavik.sikou.fortune.model.realm.ProfileParams
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import jp.co.cylavik.sikou.fortune.commons.CommonMethods
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import standin.BillingStandIn
import standin.FortuneServer

/**
 * Runs the fortune server's stand-in for a test and points the app at it. Frames come only as the
 * clock moves, so the screens' endless animations never hold up the looper.
 */
class ServerRule : ExternalResource() {
    lateinit var server: FortuneServer

    public override fun before() {
        ShadowChoreographer.setPaused(true)
        server = FortuneServer(0)
        // The property is set before any screen opens, so the app's requests go to this server
        // from the start.
        System.setProperty(CommonMethods.serverProperty, server.address)
    }

    public override fun after() {
        server.stop()
        System.clearProperty(CommonMethods.serverProperty)
        // Resets the purchase answer, so a test that set it to paid does not carry that into the
        // next test.
        BillingStandIn.setPaidForTest(false)
    }
}

/**
 * Only live threads named "request" are waited for; threads with any other name are not.
 */
private fun requesting() = Thread.getAllStackTraces().keys.any { it.name == "request" && it.isAlive }

/**
 * Runs the main looper until nothing is due and no request (CommonMethods.request's threads) is
 * under way, giving them up to 5 s. Each round lets one frame (16 ms) pass, as a device would:
 * a pending layout pass holds back the work posted behind it until the next frame. A round is
 * quiet only when no request ran before the looper did (so each answer was already posted) and
 * none started while it ran.
 */
fun settle() {
    val deadline = System.currentTimeMillis() + 5000
    val looper = shadowOf(Looper.getMainLooper())
    do {
        // Trace: in round 1 a request is alive, so the helper sleeps 10 ms and runs the looper. In
        // round 2 no request is alive and the looper is idle, so the loop stops.
        val busy = requesting()
        if (busy) Thread.sleep(10)
        looper.idle()
        looper.idleFor(Duration.ofMillis(16))
    } while ((busy || requesting() || !looper.isIdle) && System.currentTimeMillis() < deadline)
}

/**
 * setup runs create, start and resume, and settle then lets the first requests finish.
 */
fun <T : Activity> open(activityClass: Class<T>): T = Robolectric.buildActivity(activityClass).setup().get().also { settle() }

/**
 * Unlike the session's views function, this one includes hidden views, so texts also returns text
 * a user could not see.
 */
fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

fun texts(activity: Activity): List<String> = views(activity.window.decorView).mapNotNull { (it as? TextView)?.text?.toString() }

/** Clicks the clickable view holding text, then settles. */
fun tap(activity: Activity, text: String) {
    // first throws when no TextView has exactly this text, and the !! below throws when no
    // ancestor is clickable.
    var view: View? = views(activity.window.decorView).first { (it as? TextView)?.text?.toString() == text }
    while (view != null && !view.isClickable) view = view.parent as? View
    view!!.performClick()
    settle()
}

/**
 * Only the most recent dialog is checked, and a dismissed dialog gives null.
 */
fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** The short class name of the screen that activity started last, if any. */
fun nextScreen(activity: Activity): String? = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity?.component?.shortClassName

/**
 * The profile is saved through RealmManager, which sets its id to one past the last profile's id.
 * With partner = true the partner fields are filled as well.
 */
fun saveProfile(activity: Activity, birthday: String = "19900115", partner: Boolean = false): ProfileParams =
    ProfileParams().apply {
        lastNameKana = "ヤマダ"
        firstNameKana = "ハナコ"
        this.birthday = birthday
        gender = "女性"
        if (partner) {
            targetLastNameKana = "サトウ"
            targetFirstNameKana = "タロウ"
            targetBirthday = "19880505"
            targetGender = "男性"
        }
    }.also { RealmManager(activity).saveProfile(it) }
